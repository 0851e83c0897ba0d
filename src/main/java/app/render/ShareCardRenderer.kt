/*
 * Draws a share card into a new ARGB_8888 bitmap. The card is a rounded, bordered panel with a
 * shadowed, rounded thumbnail at top left, the first subtitle and the event name beside it, and
 * the title and a formatted app label below. render measures the title and label with StaticLayout
 * first, because their heights set the bitmap height, and then paints top to bottom. A single
 * TextPaint and a single Matrix are reconfigured for each piece, so the helpers depend on render
 * setting paint state just before it calls them.
 */
package app.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.core.graphics.withClip
import androidx.core.graphics.withTranslation
import app.semantics.Semantics
import app.share.ShareData
import kotlin.math.abs

class ShareCardRenderer(
        private val context: Context,
        private val backgroundColor: Int,
        private val borderColor: Int,
        private val foregroundColor: Int,
        private val primaryTextColor: Int,
        private val titleColor: Int,
        private val bodyTextColor: Int,
        private val shadowColor: Int,
        private val semantics: Semantics

): Renderer {

    /**
     * Reused by each drawRoundedBitmap call, which overwrites its transform every time.
     */
    private val matrix = Matrix()

    private val regularTypeface = Typeface.DEFAULT
    private val boldTypeface = Typeface.DEFAULT_BOLD

    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        color = backgroundColor
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint().apply {
        isAntiAlias = true
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = BORDER_THICKNESS
    }

    private val foregroundPaint = Paint().apply {
        isAntiAlias = true
        color = foregroundColor
        style = Paint.Style.FILL
    }

    /**
     * Shared by every text block; render sets size, typeface and colour before each use.
     */
    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        isSubpixelText = true
        typeface = regularTypeface
    }

    /**
     * Lays text out to the rect's width, ending with an ellipsis past maxLines. It returns the
     * laid-out height so the caller can move the next block down.
     */
    private fun drawWrappedText(canvas: Canvas, rect: RectF, paint: TextPaint, text: String, maxLines: Int = 1): Int {
        val layout = StaticLayout.Builder
                .obtain(text, 0, text.length, paint, abs(rect.right - rect.left).toInt())
                .setMaxLines(maxLines)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build()
        val left = rect.left
        // The text is centred vertically only when the rect has positive height. For example, with
        // top 84 and bottom 72 the offset is 0 and the text starts at the top.
        val top = rect.top + if (rect.top < rect.bottom)
            0.5F * (rect.bottom - rect.top - layout.height)
        else
            0F
        canvas.withTranslation(left, top) {
            layout.draw(canvas)
        }
        return layout.height
    }

    private fun drawRoundedBitmap(canvas: Canvas, bitmap: Bitmap, paint: Paint, rect: RectF, size: Float) {
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val scale: Float
        val offsetX: Float
        val offsetY: Float
        // The size factor cancels out, so this compares width with height. A wide bitmap is scaled
        // to fill the height and centred horizontally: 416x208 at size 208 gives scale 1 and
        // offsetX -104, and the clip trims the sides.
        if (bitmapWidth * size > bitmapHeight * size) {
            scale = size / bitmapHeight
            offsetX = 0.5F * (size - bitmapWidth * scale)
            offsetY = 0F
        } else {
            scale = size / bitmapWidth
            offsetX = 0F
            offsetY = 0.5F * (size - bitmapHeight * scale)
        }
        matrix.setScale(scale, scale)
        matrix.postTranslate(rect.left + offsetX, rect.top + offsetY)
        val path = Path().apply {
            addRoundRect(rect, AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS, Path.Direction.CW)
        }

        // The path is filled first so the paint's shadow layer shows around the avatar. The
        // clipped bitmap then covers the fill.
        canvas.drawPath(path, paint)
        canvas.withClip(path) {
            drawBitmap(bitmap, this@ShareCardRenderer.matrix, null)
        }
    }

    override fun render(data: ShareData): Any {

        textPaint.textSize = SHARE_HEADLINE
        textPaint.typeface = boldTypeface
        textPaint.color = primaryTextColor

        val titleLayout = StaticLayout.Builder
                .obtain(data.title, 0, data.title.length, textPaint, 952)
                .setMaxLines(3)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build()

        val appLabel = semantics.formatLabel(data.appName?.text)
        textPaint.textSize = SHARE_SUBTITLE
        textPaint.typeface = regularTypeface
        textPaint.color = bodyTextColor
        val appLabelLayout = StaticLayout.Builder
                .obtain(appLabel, 0, appLabel.length, textPaint, 1080)
                .setMaxLines(3)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build()

        // IMAGE_PADDING is 64+208+32 = 304, so height is title + label + 376. The card bottom then
        // sits 64 below the label, which ends at 312 + title + label.
        val height = titleLayout.height + IMAGE_PADDING + appLabelLayout.height + PADDING + 8F

        // the card is drawn with an 8px margin inside the bitmap
        val bitmap = Bitmap.createBitmap(1096, (height + 8F).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(TRANSPARENT)

        // The card spans 8..1088 across the 1096-wide bitmap. Its bottom is height while the
        // bitmap is height+8, so the margin is 8 on every side.
        val rect = RectF(8F, 8F, 1088F, height)
        val roundedRectPath = Path().apply {
            addRoundRect(rect, 17F, 17F, Path.Direction.CW)
        }
        canvas.drawPath(roundedRectPath, backgroundPaint)
        canvas.drawPath(roundedRectPath, borderPaint)

        // The avatar square becomes (72,72)-(280,280), offset by the 8px margin plus PADDING.
        rect.left += PADDING
        rect.top += PADDING
        rect.right = rect.left + IMAGE_SIZE
        rect.bottom = rect.top + IMAGE_SIZE
        foregroundPaint.setShadowLayer(AVATAR_SHADOW_RADIUS, 0F, AVATAR_Y_OFFSET, shadowColor)
        drawRoundedBitmap(canvas, data.thumbnail, foregroundPaint, rect, IMAGE_SIZE)

        // left becomes 72+32+208 = 312 and top becomes 84. bottom 72 is above top, so
        // drawWrappedText draws without centring.
        rect.left += 32F + IMAGE_SIZE
        rect.right = 1088F
        rect.top += 12F
        rect.bottom = 72F
        textPaint.textSize = SHARE_TITLE
        textPaint.color = titleColor
        textPaint.typeface = boldTypeface
        // Needs at least one subtitle, because indexing an empty list throws. The returned height
        // plus 12 moves top down, and setting bottom equal to top keeps the event name
        // top-aligned.
        drawWrappedText(canvas, rect, textPaint, data.subtitles[0].text ?: "", 2).also {
            rect.top += it + 12F
            rect.bottom = rect.top
        }

        textPaint.textSize = SHARE_SUBTITLE
        textPaint.typeface = regularTypeface
        textPaint.color = bodyTextColor
        drawWrappedText(canvas, rect, textPaint, data.eventName?.text ?: "")

        rect.left = PADDING + 8
        rect.right = 1088F

        // 312 = 8 + PADDING + IMAGE_SIZE + 32, so the title starts just below the avatar row.
        rect.top = 312F
        rect.bottom = titleLayout.height + 312F


        // StaticLayout draws with the TextPaint it was built with, and that paint has since been
        // changed. The headline settings must be restored before drawing, or the title would
        // render in the last subtitle style.
        textPaint.textSize = SHARE_HEADLINE
        textPaint.typeface = boldTypeface
        textPaint.color = primaryTextColor

        canvas.withTranslation(rect.left, rect.top) {
            titleLayout.draw(canvas)
        }

        rect.top = titleLayout.height + 312F
        rect.bottom = rect.top


        // Restores the label's paint settings for the same reason before appLabelLayout draws.
        textPaint.textSize = SHARE_SUBTITLE
        textPaint.typeface = regularTypeface
        textPaint.color = bodyTextColor

        canvas.withTranslation(rect.left, rect.top) {
            appLabelLayout.draw(canvas)
        }

        return bitmap
    }
    companion object {
        private const val BORDER_THICKNESS = 3F
        private const val PADDING = 64F
        private const val IMAGE_SIZE = 208F
        private const val IMAGE_PADDING = PADDING + IMAGE_SIZE + 32F
        private const val AVATAR_CORNER_RADIUS = 24F
        private const val AVATAR_SHADOW_RADIUS = 16F
        private const val AVATAR_Y_OFFSET = 4F

        private const val SHARE_HEADLINE = 60F
        private const val SHARE_TITLE = 48F
        private const val SHARE_SUBTITLE = 44F

        private const val TRANSPARENT = 0x00000000
    }
}
