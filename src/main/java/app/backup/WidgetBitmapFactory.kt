/*
 * Renders widget background and icon bitmaps at three times the requested size, with each Point
 * holding width and height. createRoundedWidget draws the gradient drawable across a share of the
 * width set by resolution, then masks the result into a rounded rectangle. The icon methods paint
 * a circle or a rounded rectangle into a new bitmap.
 */
package app.backup

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R

object WidgetBitmapFactory {

    /**
     * Sizes before the threefold scaling; squareSize, for example, becomes a 330x330 bitmap.
     */
    val smallSize = Point(40, 40)
    val wideSize = Point(110, 40)
    val squareSize = Point(110, 110)
    val tallSize = Point(180, 110)
    val largeSize = Point(250, 40)

    fun createRoundedWidget(resolution: Int, size: Point, resources: Resources, alpha: Int): Bitmap {
        val resId = R.drawable.widget_rounded_corners_with_gradient
        var drawable = resources.getDrawable(resId)
        val mShapeBackground = Bitmap.createBitmap(size.x * 3, size.y * 3, Bitmap.Config.ARGB_8888)
        val c = Canvas(mShapeBackground)

        // alpha is a percentage: 50 gives 50*255/100 = 127.
        drawable.alpha = alpha * 255 / 100

        // resolution is a percentage of the width: with resolution 50 and size.x 110, the scale
        // 1.5 gives rightBound 165 of the 330-pixel width.
        val drawingScale = resolution.toFloat() / 100 * 3

        val rightBound = Math.round(drawingScale * size.x)
        drawable.setBounds(0, 0, rightBound, size.y * 3)
        drawable.draw(c)

        val scaledWidgetBg = Bitmap.createBitmap(mShapeBackground.width, mShapeBackground.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(scaledWidgetBg)
        val paint = Paint()
        val rect = Rect(0, 0, mShapeBackground.width, mShapeBackground.height)
        val rectF = RectF(rect)
        // Corner radius of 8, scaled by the same factor of 3.
        val roundPx = 8f * 3

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN keeps the drawn background only where the rounded rectangle was painted, which
        // cuts off its corners.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(mShapeBackground, rect, rect, paint)

        return scaledWidgetBg
    }

    fun createCircleIcon(alpha: Int, size: Point): Bitmap {
        val icon = Bitmap.createBitmap(size.x * 3, size.y * 3, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(icon)
        val paint = Paint()
        val rect = Rect(0, 0, icon.width, icon.height)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = Color.TRANSPARENT
        paint.alpha = alpha * 255 / 100
        // The centre is at half the scaled size and the radius comes from the width alone: size
        // 40x40 gives centre (60,60) and radius 60.
        canvas.drawCircle((size.x * 3 / 2).toFloat(), (size.y * 3 / 2).toFloat(), (size.x * 3 / 2).toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

        canvas.drawBitmap(icon, rect, rect, paint)

        return icon
    }

    fun createRoundedIcon(alpha: Int, size: Point): Bitmap {
        val icon = Bitmap.createBitmap(size.x * 3, size.y * 3, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(icon)
        val paint = Paint()
        val rect = Rect(0, 0, icon.width, icon.height)
        val rectF = RectF(rect)
        val roundPx = 8f * 3

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = Color.TRANSPARENT
        paint.alpha = alpha * 255 / 100
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

        canvas.drawBitmap(icon, rect, rect, paint)

        return icon
    }

}
