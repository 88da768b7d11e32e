/*
 * The setters only store values, and render reads all of them on each call, so a change takes
 * effect at the next render. Each render allocates a new bitmap of the bounds' size and fills it
 * with the window colour. It lays the joined cue text out as one centred block, then paints a
 * background box behind each non-empty line before drawing the text.
 */
package tv.caldalin.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import java.util.List;

/**
 * Draws subtitle cues off screen for native code, which shows the image. Keeps the video bounds,
 * the caption style, a font scale and a letter spacing (in ems); render draws the cues' text with
 * them, centred near the bottom, into an image of the bounds' size. Constructed like a View, with a
 * context and no attributes.
 */
class SubtitleRenderer
{
    // At scale 1 a line of text is 1/20 of the bounds' height. The text block keeps a margin of 1/10
    // of the height below it, and may be 90% of the width wide.
    private static final float TEXT_SIZE_FRACTION = 0.05f;
    private static final float BOTTOM_MARGIN_FRACTION = 0.1f;
    private static final float TEXT_WIDTH_FRACTION = 0.9f;

    private Rect bounds = new Rect();
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float fontScale = 1.0f;
    private float letterSpacing = 0.0f;

    SubtitleRenderer(Context context, AttributeSet attrs)
    {
    }

    void setBounds(Rect bounds)
    {
        // Copied, so later changes to the caller's Rect do not move the subtitles.
        this.bounds = new Rect(bounds);
    }

    void setStyle(CaptionStyleCompat style)
    {
        this.style = style;
    }

    void setFontScale(float fontScale)
    {
        this.fontScale = fontScale;
    }

    void setLetterSpacing(float letterSpacing)
    {
        this.letterSpacing = letterSpacing;
    }

    /**
     * Returns null while the bounds are empty: there is nowhere to draw.
     */
    SubtitlePacket render(List<Cue> cues)
    {
        if (bounds.isEmpty()) {
            return null;
        }

        // Cues without text are skipped and the rest become lines of one string, so cues "Hi" and
        // "There" give two centred lines.
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            if (cue.text != null && cue.text.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue.text);
            }
        }

        int width = bounds.width();
        int height = bounds.height();
        // An empty or blank cue list still yields a full-size image, filled with the window colour
        // and without text.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(style.windowColor);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(style.typeface != null ? style.typeface : Typeface.DEFAULT);
        // Text size scales with the bounds: 1080 px high at scale 1 gives 54 px text.
        textPaint.setTextSize(height * TEXT_SIZE_FRACTION * fontScale);
        textPaint.setLetterSpacing(letterSpacing);
        textPaint.setColor(style.foregroundColor);
        // A width of 1920 px gives a 1728 px text width; the floor of 1 keeps the width positive
        // for 1-pixel-wide bounds.
        int textWidth = Math.max(1, (int) (width * TEXT_WIDTH_FRACTION));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();

        // Centres the block 96 px in ((1920 - 1728) / 2) and puts its bottom at 90% of the height,
        // 972 px of 1080, leaving 108 px below.
        canvas.translate((width - textWidth) / 2f, height * (1 - BOTTOM_MARGIN_FRACTION) - layout.getHeight());
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(style.backgroundColor);
        // A quarter of the text size, 13.5 px at 54 px, extends each box past its line on both
        // sides.
        float padding = textPaint.getTextSize() / 4;
        for (int line = 0; line < layout.getLineCount(); line++) {
            // Lines with no characters, such as the one line of an empty text, get no box.
            if (layout.getLineEnd(line) > layout.getLineStart(line)) {
                canvas.drawRect(layout.getLineLeft(line) - padding, layout.getLineTop(line),
                        layout.getLineRight(line) + padding, layout.getLineBottom(line), backgroundPaint);
            }
        }
        layout.draw(canvas);

        return new SubtitlePacket(image, bounds.left, bounds.top);
    }
}
