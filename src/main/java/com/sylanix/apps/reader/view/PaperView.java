/*
 * Draws one page of content by handing the canvas to a PageRenderingEngine. Callers supply the
 * engine, the page data and the page counters through setters. The view only stores them and
 * passes them on in onDraw, so calling the setters does not repaint the view by itself.
 */
package com.sylanix.apps.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.engines.PageRenderingEngine;

public class PaperView extends View {

	private int totalPages;
	private int currentPage;

	private PageRenderingEngine renderingEngine;
	private PageVO pageVO;

	public PaperView(Context context) {
		super(context);
	}

	public PaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageRenderingEngine getRenderingEngine() {
		return renderingEngine;
	}

	public void setRenderingEngine(PageRenderingEngine renderingEngine) {
		this.renderingEngine = renderingEngine;
	}

	public PageVO getPageVO() {
		return pageVO;
	}

	public void setPageVO(PageVO pageVO) {
		this.pageVO = pageVO;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawing is skipped until a page is set. Only the page is checked here, so the engine
		// must be set before any page is.
		if (pageVO != null)
			renderingEngine.renderPage(pageVO, canvas, getContext(), totalPages,
				currentPage);
	}
}
