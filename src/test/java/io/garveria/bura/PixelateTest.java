/*
 * Checks the mosaic renderer pixel by pixel under Robolectric's native graphics. The gradient
 * source gives every pixel its own colour, so a colour found in the output shows which source
 * point was sampled, while the filled source isolates coverage and alpha. The rect and canvas
 * overloads are checked for drawing only inside the destination and for leaving canvas state
 * unchanged.
 */
package io.garveria.bura;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import io.garveria.bura.PixelateLayer.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelateTest {

    /** A 20 by 20 source whose every pixel has its own colour. */
    private static Bitmap gradient() {
        // Steps of 12 keep every channel within 0 to 228 and give each (x, y) its own red and
        // green pair, for example (19, 0) is rgb(228, 0, 100).
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 12, y * 12, 100));
            }
        }
        return bitmap;
    }

    private static Bitmap filled(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static PixelateLayer layer(Shape shape, float resolution) {
        return new PixelateLayer(shape, resolution);
    }

    /** The colour sampled for a pixel at x or y on a grid of 10: the centre of its tile. */
    private static int centre(int coordinate) {
        // Integer division floors to the tile start before half a step is added: 13 gives 13 / 10
        // * 10 + 5 = 15, and 7 gives 5.
        return coordinate / 10 * 10 + 5;
    }

    @Test
    public void fromBitmapPaintsEachTileInItsSampledColour() {
        Bitmap source = gradient();
        Bitmap pixelated = Pixelate.fromBitmap(source, layer(Shape.Square, 10));
        assertEquals(20, pixelated.getWidth());
        assertEquals(20, pixelated.getHeight());
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                assertEquals(source.getPixel(centre(x), centre(y)), pixelated.getPixel(x, y));
            }
        }
    }

    @Test
    public void fromAssetDecodesAndPixelates() throws Exception {
        // A 4 by 4 red image with one blue pixel at (2, 2), the sample point of a grid of 4.
        Bitmap pixelated = Pixelate.fromAsset(RuntimeEnvironment.getApplication().getAssets(),
                "blue-centre.png", layer(Shape.Square, 4));
        assertEquals(4, pixelated.getWidth());
        // The grid of 4 makes one tile of the whole image, so blue in both opposite corners shows
        // the single sample filled it.
        assertEquals(Color.BLUE, pixelated.getPixel(0, 0));
        assertEquals(Color.BLUE, pixelated.getPixel(3, 3));
    }

    @Test
    public void renderDrawsSourceRectIntoDestRectOnly() {
        Bitmap source = gradient();
        Bitmap target = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        target.eraseColor(Color.GREEN);
        // The source rect is exactly one grid cell, sampled at (15, 5), stretched over the 20 by
        // 20 destination; (19, 39) and (39, 19) lie just outside and must stay green.
        Pixelate.render(source, new Rect(10, 0, 20, 10), target, new Rect(20, 20, 40, 40), layer(Shape.Square, 10));
        assertEquals(source.getPixel(15, 5), target.getPixel(20, 20));
        assertEquals(source.getPixel(15, 5), target.getPixel(39, 39));
        assertEquals(Color.GREEN, target.getPixel(19, 39));
        assertEquals(Color.GREEN, target.getPixel(39, 19));

        // Without rects the 20 by 20 source fills the 40 by 40 target, so (39, 39) shows the tile
        // centre (15, 15).
        Pixelate.render(source, target, layer(Shape.Square, 10));
        assertEquals(source.getPixel(5, 5), target.getPixel(0, 0));
        assertEquals(source.getPixel(15, 15), target.getPixel(39, 39));
    }

    @Test
    public void renderOnCanvasLeavesItsClipAndMatrix() {
        Bitmap target = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.clipRect(0, 0, 30, 30);
        canvas.translate(5, 5);
        // Captured after clipping and translating, so the final checks prove render restores both
        // and balances its saves.
        Matrix matrix = canvas.getMatrix();
        Rect clip = canvas.getClipBounds();
        int saves = canvas.getSaveCount();

        // The destination 0 to 10, shifted by the translation of 5, lands on pixels 5 to 14, so
        // (15, 15) stays transparent.
        Pixelate.render(filled(Color.RED), null, canvas, new Rect(0, 0, 10, 10), new Paint(), layer(Shape.Square, 10));
        assertEquals(Color.RED, target.getPixel(5, 5));
        assertEquals(Color.RED, target.getPixel(14, 14));
        assertEquals(0, target.getPixel(15, 15));
        assertEquals(matrix, canvas.getMatrix());
        assertEquals(clip, canvas.getClipBounds());
        assertEquals(saves, canvas.getSaveCount());
    }

    @Test
    public void shapesAndSizeDecideWhatOfTheCellIsCovered() {
        Bitmap red = filled(Color.RED);
        PixelateLayer sized = layer(Shape.Square, 10);
        sized.size = 6f;
        // Circle, Diamond and a Square of size 6 on a step of 10 all leave corner (0, 0)
        // transparent; only the default Square reaches it.
        PixelateLayer[] gapped = {layer(Shape.Circle, 10), layer(Shape.Diamond, 10), sized};
        for (PixelateLayer each : gapped) {
            Bitmap pixelated = Pixelate.fromBitmap(red, each);
            assertEquals(each.shape + " centre", Color.RED, pixelated.getPixel(5, 5));
            assertEquals(each.shape + " corner", 0, pixelated.getPixel(0, 0));
        }
        assertEquals(Color.RED, Pixelate.fromBitmap(red, layer(Shape.Square, 10)).getPixel(0, 0));
    }

    @Test
    public void offsetsMoveTheGrid() {
        Bitmap source = gradient();
        PixelateLayer shifted = layer(Shape.Square, 10);
        shifted.offsetX = 5;
        shifted.offsetY = 5;
        Bitmap pixelated = Pixelate.fromBitmap(source, shifted);
        // Offsets of 5 put cell edges at -5 and 5: (4, 4) falls in the cell sampled at (0, 0), (5,
        // 5) in the one sampled at (10, 10).
        assertEquals(source.getPixel(0, 0), pixelated.getPixel(4, 4));
        assertEquals(source.getPixel(10, 10), pixelated.getPixel(5, 5));
    }

    @Test
    public void alphaScalesAndTruncates() {
        PixelateLayer half = layer(Shape.Square, 10);
        half.alpha = .5f;
        // 255 times .5 is 127.5, which must come out as 127, not rounded up to 128.
        assertEquals(127, Color.alpha(Pixelate.fromBitmap(filled(Color.RED), half).getPixel(5, 5)));
    }

    @Test
    public void dominantColourTakesTheMostFrequentInTheWindow() {
        Bitmap source = filled(Color.RED);
        source.setPixel(5, 5, Color.BLUE);
        PixelateLayer dominant = layer(Shape.Square, 10);
        dominant.enableDominantColor = true;
        // The lone blue pixel sits at the tile's sample point, so plain sampling returns it while
        // dominant colour picks the surrounding red.
        assertEquals(Color.BLUE, Pixelate.fromBitmap(source, layer(Shape.Square, 10)).getPixel(5, 5));
        assertEquals(Color.RED, Pixelate.fromBitmap(source, dominant).getPixel(5, 5));
    }

    @Test
    public void laterLayerCoversEarlierOne() {
        Bitmap source = gradient();
        PixelateLayer big = layer(Shape.Square, 20);
        PixelateLayer small = layer(Shape.Square, 10);
        // Layers draw in the given order: with the grid of 10 last, (2, 2) shows its sample (5,
        // 5); with the grid of 20 last, its one sample (10, 10) covers all.
        assertEquals(source.getPixel(5, 5), Pixelate.fromBitmap(source, big, small).getPixel(2, 2));
        assertEquals(source.getPixel(10, 10), Pixelate.fromBitmap(source, small, big).getPixel(2, 2));
    }
}
