package com.sylanix.apps.tamil.kalki.mohini;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.mohini.util.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app under Robolectric as Android's launcher would and prints what the
 * launch screen shows. Run it with `mvn -B test -Dtest=StartApp`; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.startPromotionServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppHarness.runStartedService(app);
        ShadowLooper.idleMainLooper();

        System.out.println("Action bar title: \"" + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "\"");
        System.out.println("Drawer:");
        ExpandableListView drawerList = activity.findViewById(R.id.exp_list_view);
        ExpandableListAdapter sections = drawerList.getExpandableListAdapter();
        for (int g = 0; g < sections.getGroupCount(); g++) {
            System.out.println("  " + texts(sections.getGroupView(g, true, null, drawerList)));
            for (int c = 0; c < sections.getChildrenCount(g); c++) {
                System.out.println("    " + texts(sections.getChildView(g, c, false, null, drawerList)));
            }
        }
        System.out.println("Grid: " + ((TextView) activity.findViewById(R.id.txt_gridview_header_title)).getText());
        GridView grid = activity.findViewById(R.id.gridView_home);
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; cells != null && i < cells.getCount(); i++) {
            System.out.println("  " + texts(cells.getView(i, null, grid)));
        }
        AppHarness.stopPromotionServer();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (child.length() > 0) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
