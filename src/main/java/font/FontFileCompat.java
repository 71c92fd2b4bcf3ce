/*
 * Turns font data into Typeface objects and picks the closest match from a set of font
 * descriptions. Resource fonts and streamed fonts are both copied into a temporary file from
 * TypefaceCompatUtil, loaded with Typeface.createFromFile, and the file is removed afterwards.
 * findBestFont feeds FontInfo weight and italic values to selectBestMatch through a small scorer
 * interface, so the matching rule is written once for any font type.
 */
package font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

class FontFileCompat {

    @SuppressLint("BanConcurrentHashMap")
    private ConcurrentHashMap<Long, FontResourcesParserCompat.FontFamilyFilesResourceEntry> typefaceCache = new ConcurrentHashMap();

    FontFileCompat() {
    }

    /**
     * Adapter that lets selectBestMatch read weight and italic from any font description type.
     */
    private interface FontScorer<T> {
        int getWeight(T t);

        boolean isItalic(T t);
    }

    // Picks the font closest to the requested weight, then to the requested italic flag.
    private static <T> T selectBestMatch(T[] fonts, int style, FontScorer<T> scorer) {
        T bestFont = null;
        int bestFontError = Integer.MAX_VALUE;
        // Only the BOLD bit decides the target weight, so any style without it asks for 400 and
        // any style with it asks for 700.
        int wantWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean wantItalic = (style & Typeface.ITALIC) != 0;
        for (T font : fonts) {
            // Weight distance is doubled so a one-unit weight gap (2) outranks an italic mismatch
            // (1); italic only separates fonts at equal weight distance. Example for BOLD: weight
            // 600 upright scores 200, weight 700 italic scores 1, so the 700 italic font wins.
            int error = (Math.abs(scorer.getWeight(font) - wantWeight) * 2) + (scorer.isItalic(font) == wantItalic ? 0 : 1);
            // The first font is taken unconditionally; later fonts replace it only with a strictly
            // lower error, so among equal scores the earliest wins. An empty array returns null.
            if (bestFont == null) {
                bestFontError = error;
                bestFont = font;
            } else if (bestFontError > error) {
                bestFontError = error;
                bestFont = font;
            }
        }
        return bestFont;
    }

    /**
     * Applies the shared weight-then-italic scoring to FontInfo entries using their own weight and
     * italic values.
     */
    protected FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] families, int style) {
        return selectBestMatch(families, style, new FontScorer<FontsContractCompat.FontInfo>() {
            @Override
            public int getWeight(FontsContractCompat.FontInfo item) {
                return item.getWeight();
            }

            @Override
            public boolean isItalic(FontsContractCompat.FontInfo item) {
                return item.isItalic();
            }
        });
    }

    public Typeface createFromResources(Context context, Resources res, int id, String path, int style) {
        // A null temp file means nowhere to stage the font data, and the method gives up with
        // null.
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            // copyToFile reports failure as false, which yields null rather than an exception.
            if (TypefaceCompatUtil.copyToFile(tmpFile, res, id)) {
                return Typeface.createFromFile(tmpFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs on success and on every failure path, so each call leaves no temporary file
            // behind; by this point createFromFile has already returned.
            tmpFile.delete();
        }
    }

    protected Typeface createFromStream(Context context, InputStream in) {
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            // Same staging as createFromResources, except the bytes come from the caller's stream.
            if (TypefaceCompatUtil.copyToFile(tmpFile, in)) {
                return Typeface.createFromFile(tmpFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    public Typeface createFromFontFamily(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] families, int style) {
        throw null;
    }

    public Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontInfo, Resources resources, int style) {
        throw null;
    }
}
