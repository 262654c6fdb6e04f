/*
 * Turns a bitmap into a pixel-art version: it samples one colour per grid tile and paints each
 * tile as a square, circle or diamond, one layer after another. Calls run from asset to stream to
 * bitmap to the render overloads. Each step fills in a default and passes on, ending at the
 * canvas-level render, which does the drawing. getPixelColor picks each tile colour, either the
 * pixel under the tile centre or the most frequent colour around it. Layers are drawn in argument
 * order, so later layers paint over earlier ones.
 */
package io.garveria.bura;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Pixelate {

    /**
     * Shrinks diamond tiles: a square rotated 45 degrees spans its side times SQRT2, so a
     * half-side of width/SQRT2/2 makes the diagonal equal the tile width, e.g. width 10 gives a
     * half-side of about 3.54 and a diagonal of 10.
     */
    private static final float SQRT2 = (float) Math.sqrt(2);

    public static Bitmap fromAsset(@NonNull AssetManager assets, @NonNull String asset, @NonNull PixelateLayer... layers) throws IOException {

        return fromInputStream(assets.open(asset), layers);
    }

    public static Bitmap fromInputStream(@NonNull InputStream inputStream, @NonNull PixelateLayer... layers) throws IOException {

        // The stream is closed right after decoding and before the null check, so it is also
        // closed when the data holds no image.
        Bitmap bitmapImage = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        if (bitmapImage == null) {
            throw new IOException("The stream holds no image that can be decoded");
        }
        Bitmap image = fromBitmap(bitmapImage, layers);
        // The decoded bitmap is only an intermediate, because fromBitmap draws into a new bitmap,
        // so its pixel memory can be freed here.
        bitmapImage.recycle();

        return image;
    }

    public static Bitmap fromBitmap(@NonNull Bitmap bitmapImage, @NonNull PixelateLayer... layers) {

        // The new bitmap has the input's size, so the default dest rect maps the source one to
        // one; the input is left to the caller.
        Bitmap pixelated = Bitmap.createBitmap(bitmapImage.getWidth(), bitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
        render(bitmapImage, pixelated, layers);
        return pixelated;
    }

    public static void render(@NonNull Bitmap bitmapImage, @NonNull Bitmap target, @NonNull PixelateLayer... layers) {
        render(bitmapImage, null, target, layers);
    }

    public static void render(@NonNull Bitmap bitmapImage, @Nullable Rect source, @NonNull Bitmap target, @NonNull PixelateLayer... layers) {
        render(bitmapImage, source, target, null, layers);
    }

    public static void render(@NonNull Bitmap bitmapImage, @Nullable Rect source, @NonNull Bitmap target, @Nullable Rect dest, @NonNull PixelateLayer... layers) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        if (dest == null) {
            dest = new Rect(0, 0, target.getWidth(), target.getHeight());
        }
        Canvas canvas = new Canvas(target);
        render(bitmapImage, source, canvas, dest, paint, layers);
    }

    public static void render(@NonNull Bitmap bitmapImage, @Nullable Rect source, @NonNull Canvas canvas, @NonNull Rect dest, @NonNull Paint paint, @NonNull PixelateLayer... layers) {
        int srcWidth = source == null ? bitmapImage.getWidth() : source.width();
        int srcHeight = source == null ? bitmapImage.getHeight() : source.height();

        int srcOffsetX = source == null ? 0 : source.left;
        int srcOffsetY = source == null ? 0 : source.top;

        float destWidth = dest.width();
        float destHeight = dest.height();

        // Tiles are drawn in source pixel units: the clip keeps tiles that overhang the edges
        // inside dest, and the translate and scale map source size onto dest size, e.g. a 100x50
        // source into a 200x200 dest scales by 2 and 4.
        canvas.save();
        canvas.clipRect(dest);
        canvas.translate(dest.left, dest.top);
        canvas.scale(destWidth / srcWidth, destHeight / srcHeight);

        for (PixelateLayer layer : layers) {
            // With no size set, each tile is as wide as the grid step, so neighbouring tiles just
            // touch.
            float width = layer.size == null ? layer.resolution : layer.size;

            // Tile centres run from half a step before the edge to past the far edge: with
            // srcWidth 100 and resolution 20, hCount is 6, and the inclusive loop gives centres at
            // -10, 10, ... 110 plus offsetX, so both edges are covered.
            int hCount = (int) (srcWidth / layer.resolution + 1);
            int vCount = (int) (srcHeight / layer.resolution + 1);

            float offsetRadius = width / 2;
            float offsetRadiusDiamond = width / SQRT2 / 2;

            for (int tY = 0; tY <= vCount; tY++) {
                float tilePositionY = (tY - .5f) * layer.resolution + layer.offsetY;
                // Clamping lets centres outside the source take the nearest edge pixel; the source
                // offset then moves the point into bitmap coordinates, while the X offset is added
                // at the getPixelColor call.
                float tileCoordinateY = Math.max(Math.min(tilePositionY, srcHeight - 1), 0) + srcOffsetY;

                for (int tX = 0; tX <= hCount; tX++) {
                    float tilePositionX = (tX - .5f) * layer.resolution + layer.offsetX;
                    float tileCoordinateX = Math.max(Math.min(tilePositionX, srcWidth - 1), 0);

                    paint.setColor(getPixelColor(bitmapImage,(int) (tileCoordinateX + srcOffsetX), (int) tileCoordinateY, layer));

                    switch (layer.shape) {
                        case Square:
                            canvas.drawRect(
                                    tilePositionX - offsetRadius,
                                    tilePositionY - offsetRadius,
                                    tilePositionX + offsetRadius,
                                    tilePositionY + offsetRadius,
                                    paint
                            );
                            break;
                        case Circle:
                            canvas.drawCircle(tilePositionX, tilePositionY, offsetRadius, paint);
                            break;
                        case Diamond:
                            // Saving and restoring around each diamond keeps the translate and
                            // rotate from piling up over the tiles.
                            canvas.save();
                            canvas.translate(tilePositionX, tilePositionY);
                            canvas.rotate(45);
                            canvas.drawRect(
                                    -offsetRadiusDiamond,
                                    -offsetRadiusDiamond,
                                    offsetRadiusDiamond,
                                    offsetRadiusDiamond,
                                    paint
                            );
                            canvas.restore();
                            break;
                    }
                }
            }
        }

        // Undoes the clip and transforms so the caller's canvas state is left as it was.
        canvas.restore();
    }

    private static int getPixelColor(@NonNull Bitmap bitmapImage, int tileCoordinateX, int tileCoordinateY, @NonNull PixelateLayer layer) {

        int pixel = bitmapImage.getPixel(tileCoordinateX, tileCoordinateY);
        // Colours are counted over a square window up to 2*resolution pixels wide around the
        // sample, cut at the bitmap edges; resolution 10 reads up to 400 pixels per tile.
        if (layer.enableDominantColor) {
            Map<Integer, Integer> colorHistogram = new HashMap<>(100);
            for (int c = (int) Math.max(0, (tileCoordinateX - layer.resolution)); c < Math.min(bitmapImage.getWidth(), (tileCoordinateX + layer.resolution)); c++) {
                for (int r = (int) Math.max(0, (tileCoordinateY - layer.resolution)); r < Math.min(bitmapImage.getHeight(), (tileCoordinateY + layer.resolution)); r++) {
                    int colour = bitmapImage.getPixel(c, r);
                    colorHistogram.put(colour, (colorHistogram.containsKey(colour) ? colorHistogram.get(colour) : 0) +1);
                }
            }

            Integer dominantColor = null;
            Integer maxCount = null;
            for (Map.Entry<Integer, Integer> count : colorHistogram.entrySet()) {
                // Strict > keeps the first colour reached among equal counts, so HashMap iteration
                // order decides ties.
                if (maxCount == null || count.getValue() > maxCount) {
                    maxCount = count.getValue();
                    dominantColor = count.getKey();
                }
            }
            pixel = dominantColor;
        }

        int red = Color.red(pixel);
        int green =  Color.green(pixel);
        int blue =  Color.blue(pixel);
        // layer.alpha scales the sampled alpha, e.g. 0.5 on an opaque pixel gives 127 after
        // truncation; the colour channels are kept.
        int alpha = (int) (layer.alpha * Color.alpha(pixel));

        return Color.argb(alpha, red, green, blue);
    }
}
