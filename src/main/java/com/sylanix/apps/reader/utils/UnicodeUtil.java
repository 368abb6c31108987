package com.sylanix.apps.reader.utils;

/**
 * Tamil Unicode to TSCII 1.7 glyph codes (as chars 0x80-0xFF) for the TSCII fonts.
 */
public class UnicodeUtil
{

	// consonants in TSCII order (0xB8-0xC9), then the grantha letters JA, SSA, SA, HA (0x83-0x86)
	private static final String CONSONANTS = "கஙசஞடணதநபமயரலவழளறனஜஷஸஹ";
	// index 22 of the code tables is K.SSA
	private static final String CONSONANT_CODES = "\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0"
			+ "\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u0083\u0084\u0085\u0086\u0087";
	// consonant + virama
	private static final String DEAD = "\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4"
			+ "\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u0088\u0089\u008a\u008b\u008c";
	// consonant + U and + UU ligatures (the first 18 consonants only)
	private static final String WITH_U = "\u00cc\u0099\u00cd\u009a\u00ce\u00cf\u00d0\u00d1\u00d2"
			+ "\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db";
	private static final String WITH_UU = "\u00dc\u009b\u00dd\u009c\u00de\u00df\u00e0\u00e1\u00e2"
			+ "\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb";
	// vowels, visarga, the signs written after the letter, AU length mark, digits and numbers, quotes
	private static final String SINGLES = "அஆஇஈஉஊஎஏஐஒஓஔஃாிீுூௗ௦௧௨௩௪௫௬௭௮௯௰௱௲\u2018\u2019\u201c\u201d";
	private static final String SINGLE_CODES = "\u00ab\u00ac\u00fe\u00ae\u00af\u00b0\u00b1\u00b2\u00b3"
			+ "\u00b4\u00b5\u00b6\u00b7\u00a1\u00a2\u00a3\u00a4\u00a5\u00aa\u0080\u0081\u008d\u008e\u008f"
			+ "\u0090\u0095\u0096\u0097\u0098\u009d\u009e\u009f\u0091\u0092\u0093\u0094";
	// E, EE, AI go before the consonant; O, OO, AU also take a part after it
	private static final String PREFIXED = "ெேைொோௌ";
	private static final String PREFIX = "\u00a6\u00a7\u00a8\u00a6\u00a7\u00a7";
	private static final String SUFFIX = "\u00a1\u00a1\u00aa";

	public static String unicode2tsc(String text)
	{
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			int k = CONSONANTS.indexOf(c);
			if (text.startsWith("ஸ்ரீ", i))
			{
				out.append('\u0082');
				i += 3;
				continue;
			}
			if (text.startsWith("க்ஷ", i))
			{
				k = 22;
				i += 2;
			}
			char sign = k < 0 ? c : i + 1 < text.length() ? text.charAt(i + 1) : 0;
			int p = PREFIXED.indexOf(sign);
			if (p >= 0)
			{
				// a prefixed sign with no consonant before it is written alone
				out.append(PREFIX.charAt(p));
				if (k >= 0)
				{
					out.append(CONSONANT_CODES.charAt(k));
					i++;
				}
				if (p > 2)
				{
					out.append(SUFFIX.charAt(p - 3));
				}
			}
			else if (k < 0)
			{
				int s = SINGLES.indexOf(c);
				out.append(s < 0 ? c : SINGLE_CODES.charAt(s));
			}
			else if (sign == '்')
			{
				out.append(DEAD.charAt(k));
				i++;
			}
			else if ((sign == 'ு' || sign == 'ூ') && k < 18)
			{
				out.append((sign == 'ு' ? WITH_U : WITH_UU).charAt(k));
				i++;
			}
			else if (sign == 'ு' || sign == 'ூ')
			{
				// grantha keep the separate U/UU sign; SA and HA take their dead form before it
				out.append(c == 'ஸ' || c == 'ஹ' ? DEAD.charAt(k) : CONSONANT_CODES.charAt(k));
				out.append(sign == 'ு' ? '\u00a4' : '\u00a5');
				i++;
			}
			else if (k == 4 && (sign == 'ி' || sign == 'ீ'))
			{
				out.append(sign == 'ி' ? '\u00ca' : '\u00cb');
				i++;
			}
			else
			{
				out.append(CONSONANT_CODES.charAt(k));
			}
		}
		return out.toString();
	}
}
