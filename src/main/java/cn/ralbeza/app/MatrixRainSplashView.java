/*
 * Animates columns of falling characters above a horizontal water line and draws a distorted,
 * fading mirror image of them below it. A Choreographer frame callback runs step(), which advances
 * the columns by a fixed time step, ages ripples and spawns a ripple wherever a column head
 * crosses the water line, and then it invalidates the view. onDraw renders the rain into an
 * offscreen bitmap that ends at the water line and flips it into a second bitmap. It then warps
 * the flipped copy through a drawBitmapMesh grid whose vertices are moved by noise and ripple
 * rings, and adds a surface line and dark gradients. The water geometry (waterLineY,
 * reflectBottomY, bitmapHeight) is shared state and must be recomputed before bitmaps are sized
 * and columns laid out.
 */
package cn.ralbeza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class MatrixRainSplashView extends View {
    /**
     * Source of ordinary glyphs; randomChar draws from it whenever its 12% brand roll fails.
     */
    private static final String CHAR_POOL = "010101100110101011000101const let var function class return if else for while {}[]()<>=>==!==!=&&||アイウエオカキクケコサシスセソタチツテトナニヌネノ";
    /**
     * isBrandChar tests membership here, so any pool character that also appears in this string is
     * treated as a brand glyph too: drawn larger, in brighter colours, and with stronger ripples.
     */
    private static final String BRAND_CHARS = "PipeWiz管灵北辰示例网络工作室晴川望海星河远";
    /**
     * When full, spawnRipple drops the oldest ring (index 0), so at most this many rings are
     * summed into each mesh vertex.
     */
    private static final int MAX_RIPPLES = 24;
    /**
     * Column count is width / (charWidth * 0.9); e.g. a 1080 px width with charWidth 34 gives 1080
     * / 30.6 = 35 columns.
     */
    private static final float COLUMN_GAP_FACTOR = 0.9f;
    private static final float SPEED_MULTIPLIER = 1.35f;
    // Amplitude of the slow surface displacement in dp (smaller = calmer)
    private static final float TURBULENCE_SCALE_DP = 6f;
    // Reflection mesh grid size
    private static final int MESH_COLS = 64;
    private static final int MESH_ROWS = 48;
    /**
     * The bottom mesh row is narrowed to 1 - 0.45 = 55% of the width around the centre.
     */
    private static final float PERSPECTIVE_POWER = 0.45f;
    /**
     * Alpha of the mesh row at the water line; it falls to 0 at the reflection bottom.
     */
    private static final float MIRROR_TOP_OPACITY = 0.85f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint surfaceLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint reflectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint();
    private final Matrix flipMatrix = new Matrix();
    private final Random random = new Random();
    private final Choreographer choreographer = Choreographer.getInstance();
    private final ArrayList<Ripple> ripples = new ArrayList<>(MAX_RIPPLES);

    /**
     * Stays empty until layoutColumns runs with a real size, and onDraw draws nothing while it is
     * empty.
     */
    private Column[] columns = new Column[0];
    /**
     * Checked by the frame callback before each step, so clearing it stops the loop even if a
     * callback is already posted.
     */
    private boolean running;

    /**
     * Holds the rain only down to the water line (height bitmapHeight); reflectBitmap is its
     * vertically flipped copy and rainCanvas draws into rainBitmap.
     */
    private Bitmap rainBitmap;
    private Bitmap reflectBitmap;
    private Canvas rainCanvas;

    private float charHeight;
    private float charWidth;
    private float baseTextSize;
    private float highlightTextSize;
    private int rowCount;

    private float waterLineY;       // mirror starts here (display Y below surface)
    private float reflectBottomY;   // bottom of the reflection on screen
    private float bottomInsetPx;
    /**
     * Starts at 1 and never drops below 1, so createBitmap is never asked for a zero height.
     */
    private int bitmapHeight = 1;

    /**
     * Simulated seconds, advanced by a fixed 0.016 per step and reset on start; it drives the
     * noise, ripple phase and surface shimmer.
     */
    private float elapsed;

    // Reflection mesh
    private float[] meshVerts;
    private int[] meshColors;
    private int meshVertCount;

    private final float[] dispScratch = new float[3];


    public MatrixRainSplashView(Context context) {
        super(context);
        init();
    }

    public MatrixRainSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Text metrics are measured once at the base size; charHeight sets row spacing and column
     * speed, and the measured width of one fixed glyph sets column spacing.
     */
    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        baseTextSize = dp(13);
        highlightTextSize = dp(22);
        paint.setTextSize(baseTextSize);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        charHeight = metrics.bottom - metrics.top;
        charWidth = paint.measureText("管");

        surfaceLinePaint.setStyle(Paint.Style.STROKE);
        surfaceLinePaint.setStrokeCap(Paint.Cap.ROUND);

        reflectPaint.setFilterBitmap(true);
        reflectPaint.setDither(true);

        // Drawing with CLEAR wipes a bitmap to transparent, so each frame starts from an empty
        // layer.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** Extra space below the water at the bottom of the view. */
    public void setBottomInsetPx(float bottomInsetPx) {
        // Negative insets become 0. The recompute runs only once the view has a size, and in this
        // order because bitmap height and row count both derive from waterLineY.
        this.bottomInsetPx = Math.max(0f, bottomInsetPx);
        if (getWidth() > 0 && getHeight() > 0) {
            updateWaterGeometry(getWidth(), getHeight());
            ensureBitmaps(getWidth(), getHeight());
            layoutColumns(getWidth(), getHeight());
        }
    }

    public void startAnimation() {
        // The guard keeps a second frame callback from being posted, which would otherwise run
        // step twice per frame.
        if (running) return;
        running = true;
        elapsed = 0f;
        ripples.clear();
        // Columns are re-randomised, and bitmaps recycled on detach are recreated, on restart when
        // a size is known. Before layout, onSizeChanged handles this.
        if (getWidth() > 0 && getHeight() > 0) {
            ensureBitmaps(getWidth(), getHeight());
            layoutColumns(getWidth(), getHeight());
        }
        choreographer.postFrameCallback(frameCallback);
    }

    public void stopAnimation() {
        // Removes the pending callback; the running flag covers a callback that is already being
        // dispatched.
        running = false;
        choreographer.removeFrameCallback(frameCallback);
        ripples.clear();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        updateWaterGeometry(w, h);
        ensureBitmaps(w, h);
        layoutColumns(w, h);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stopping first keeps the callback from invalidating again after the bitmaps below are
        // recycled and nulled.
        stopAnimation();
        recycleBitmaps();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first layout or after detach has recycled the bitmaps.
        if (columns.length == 0 || rainBitmap == null || reflectBitmap == null) return;

        int w = getWidth();
        int h = getHeight();

        renderRainToBitmap();

        // Rain above the water line, its distorted mirror image below
        canvas.drawBitmap(rainBitmap, 0, 0, null);
        // The mesh is rebuilt every frame because its vertices depend on elapsed time and on the
        // live ripples.
        buildMirrorMesh(w);
        canvas.drawBitmapMesh(reflectBitmap, MESH_COLS, MESH_ROWS, meshVerts, 0, meshColors, 0, reflectPaint);

        drawSurfaceLine(canvas, w);
        drawBottomVignette(canvas, w, h);
        // drawRain leaves the paint at whichever size its last glyph used; this restores the base
        // size.
        paint.setTextSize(baseTextSize);
    }

    /**
     * Builds the reflection mesh below the water line: depth = reflectBottomY - waterLineY, rows placed
     * with a smoothstep taper, each row narrowed horizontally by (1 - perspScale * y).
     */
    private void buildMirrorMesh(float w) {
        // meshVerts is allocated with the bitmaps, so nothing is built before the first
        // ensureBitmaps.
        if (meshVerts == null) return;
        int cols = MESH_COLS;
        int rows = MESH_ROWS;
        float depthRange = reflectBottomY - waterLineY;
        // Keeps the mesh at least 12 dp deep so its rows never collapse onto the water line.
        if (depthRange < dp(12)) {
            depthRange = dp(12);
        }
        float cx = w * 0.5f;
        float perspScale = PERSPECTIVE_POWER;

        int vi = 0;
        int ci = 0;
        float[] d1 = new float[3];

        for (int row = 0; row <= rows; row++) {
            float y = row / (float) rows; // 0 at the water line, 1 at the reflection bottom
            // y²(3 - 2y) bunches rows near the water line: y = 0.25 gives 0.156 and y = 0.5 gives
            // 0.5 of the depth.
            float d = y * (3f - 2f * y) * y; // smoothstep depth taper from waterline
            d = d * depthRange;
            float dispY = waterLineY + d;
            // Perspective narrowing toward the centre; at the bottom row a vertex at x = w moves
            // to cx + 0.5w * 0.55.
            float rowScale = (1f - perspScale * y);

            // Example: at y = 0.5, 0.5^1.35 ≈ 0.392, so alpha ≈ 0.85 * 0.608 ≈ 0.52.
            float alpha = MIRROR_TOP_OPACITY * (1f - (float) Math.pow(y, 1.35f));

            for (int col = 0; col <= cols; col++) {
                float u = col / (float) cols;
                float lx = u * w;
                lx = cx + (lx - cx) * rowScale;

                waterDisplacement(lx, dispY, y, d1);

                meshVerts[vi++] = lx + d1[0];
                meshVerts[vi++] = dispY + d1[1];

                // A bluish tint multiplied into the bitmap colours: the top row gives r 224, g
                // 246, b 255 (clamped from 291), and the bottom row gives 135, 148, 175.
                float bright = (0.88f - 0.35f * y) * 255;
                int r = clampColor((int) bright);
                int g = clampColor((int) (bright * 1.1f));
                int b = clampColor((int) (bright * 1.3f));
                // The colour is packed as ARGB with alpha at most 0.85 * 255 = 216.
                meshColors[ci++] = ((int) (alpha * 255) << 24) | (r << 16) | (g << 8) | b;
            }
        }
    }

    /**
     * Reallocates only when the width or the water-line height changes. The mesh arrays are sized
     * together with the bitmaps, and the bitmap height is the water line rather than the view
     * height.
     */
    private void ensureBitmaps(int w, int h) {
        updateWaterGeometry(w, h);
        int bh = bitmapHeight;
        if (rainBitmap == null || rainBitmap.getWidth() != w || rainBitmap.getHeight() != bh) {
            recycleBitmaps();
            rainBitmap = Bitmap.createBitmap(w, bh, Bitmap.Config.ARGB_8888);
            rainCanvas = new Canvas(rainBitmap);
            reflectBitmap = Bitmap.createBitmap(w, bh, Bitmap.Config.ARGB_8888);

            meshVertCount = (MESH_COLS + 1) * (MESH_ROWS + 1);
            meshVerts = new float[meshVertCount * 2];
            meshColors = new int[meshVertCount];
        }
    }

    /**
     * Nulling the fields makes onDraw bail out and lets ensureBitmaps rebuild them on the next
     * start or resize; the mesh arrays are kept.
     */
    private void recycleBitmaps() {
        if (rainBitmap != null) {
            rainBitmap.recycle();
            rainBitmap = null;
            rainCanvas = null;
        }
        if (reflectBitmap != null) {
            reflectBitmap.recycle();
            reflectBitmap = null;
        }
    }

    private void updateWaterGeometry(int w, int h) {
        float safeZone = dp(8);
        // Example at density 3 with h = 2000 and no inset: the water line is at 1976, depth =
        // min(600, max(240, 840)) = 600, and reflectBottomY = 2576, so the reflection can reach
        // past the view's bottom.
        waterLineY = h - bottomInsetPx - safeZone;
        // Height of the reflection below the water line
        float depth = Math.min(dp(200f), Math.max(dp(80f), h * 0.42f));
        reflectBottomY = waterLineY + depth;
        // Rounded up so the bitmap covers the fractional row at the water line.
        bitmapHeight = Math.max(1, (int) Math.ceil(waterLineY));
    }

    private void renderRainToBitmap() {
        rainCanvas.drawPaint(clearPaint);
        drawRain(rainCanvas);

        Canvas reflectCanvas = new Canvas(reflectBitmap);
        reflectCanvas.drawPaint(clearPaint);
        // A y scale of -1 followed by a shift of bitmapHeight maps the row just above the water to
        // the top of the flipped copy, so glyphs nearest the water head the reflection.
        flipMatrix.setScale(1f, -1f);
        flipMatrix.postTranslate(0, bitmapHeight);
        reflectCanvas.drawBitmap(rainBitmap, flipMatrix, null);
    }

    private void layoutColumns(int w, int h) {
        if (w <= 0 || h <= 0) {
            columns = new Column[0];
            rowCount = 0;
            return;
        }

        // At least 12 columns, even on a narrow view.
        int columnCount = Math.max(12, (int) (w / (charWidth * COLUMN_GAP_FACTOR)));
        columns = new Column[columnCount];
        // Rows needed to reach the water line plus two, at least 8; e.g. a water line at 1976 with
        // charHeight 51 gives 38 + 2 = 40.
        rowCount = Math.max(8, (int) (Math.max(charHeight * 4, waterLineY) / charHeight) + 2);

        float spacing = w / (float) columnCount;
        for (int i = 0; i < columnCount; i++) {
            Column column = new Column();
            column.x = i * spacing + spacing * 0.5f;
            // Heads start staggered from 0 up to rowCount - 1 rows above the top edge, so columns
            // enter at different times.
            column.headY = -random.nextInt(Math.max(1, rowCount)) * charHeight;
            column.speed = randomColumnSpeed();
            // Trail length is 5 to 16 glyphs.
            column.length = 5 + random.nextInt(12);
            column.chars = randomChars(column.length);
            column.rippleCooldown = 0f;
            columns[i] = column;
        }
    }

    private void step() {
        if (getHeight() <= 0) return;
        // A fixed step, not frameTimeNanos, so visual speed follows the display's frame rate.
        final float dt = 0.016f;
        elapsed += dt;
        stepRipples();

        for (int i = 0; i < columns.length; i++) {
            Column column = columns[i];
            if (column.rippleCooldown > 0f) {
                column.rippleCooldown -= dt;
            }

            float previousHead = column.headY;
            column.headY += column.speed * dt;

            // A ripple fires only on the step where the head crosses the water line going down,
            // and only once the column's cooldown has expired; a brand head gives a wider,
            // stronger ring.
            if (previousHead < waterLineY && column.headY >= waterLineY && column.rippleCooldown <= 0f) {
                boolean brand = isBrandChar(column.chars[0]);
                spawnRipple(column.x, waterLineY, brand ? 1.2f : 1.0f, brand ? 0.5f : 0.32f);
                column.rippleCooldown = 0.2f + random.nextFloat() * 0.3f;
            }

            // A column respawns only after its whole trail is more than 4 dp below the water; e.g.
            // 10 glyphs at charHeight 51 means the head must be 510 px plus 4 dp past the line.
            float tailY = column.headY - column.length * charHeight;
            if (tailY > waterLineY + dp(4)) {
                column.headY = -random.nextInt(Math.max(1, rowCount)) * charHeight;
                column.length = 5 + random.nextInt(12);
                column.chars = randomChars(column.length);
                column.speed = randomColumnSpeed();
            }

            // Each column has a 4% chance per step to swap one glyph, which gives the flicker.
            if (random.nextFloat() < 0.04f) {
                int idx = random.nextInt(column.length);
                column.chars[idx] = randomChar();
            }
        }
    }

    /**
     * The head (chars[0]) is drawn at headY and the trail stacks upward. Drawn glyphs step by
     * their own glyph height, so larger brand glyphs take more room, while skipped ones step by
     * charHeight.
     */
    private void drawRain(Canvas canvas) {
        for (Column column : columns) {
            float y = column.headY;
            for (int i = 0; i < column.length; i++) {
                // Glyphs more than half a character below the water line are skipped but still
                // advance y up the trail. The bitmap ends at the water line anyway, and this saves
                // drawing.
                if (y > waterLineY + charHeight * 0.5f) {
                    y -= charHeight;
                    continue;
                }
                // Glyphs more than two rows above the top edge are off-screen and are skipped.
                if (y > -charHeight * 2) {
                    char ch = column.chars[i];
                    boolean brand = isBrandChar(ch);
                    float size = brand ? highlightTextSize : baseTextSize;
                    paint.setTextSize(size);

                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    float glyphHeight = metrics.bottom - metrics.top;

                    // Example: the trail alpha at i = 5 is 0.6, and at i = 12 it reaches the 0.04
                    // floor.
                    float alpha = i == 0
                            ? 1f
                            : Math.max(0.04f, 1f - i * 0.08f);
                    if (brand && i > 0) alpha = Math.min(1f, alpha + 0.15f);

                    // The fade begins 1.5 glyph heights above the water and reaches zero 2.4 glyph
                    // heights later, i.e. 0.9 below the water line.
                    float fade = waterLineY - glyphHeight * 1.5f;
                    if (y > fade) {
                        alpha *= Math.max(0f, 1f - (y - fade) / (glyphHeight * 2.4f));
                    }
                    // Glyphs that are nearly invisible are skipped, but y still advances so the
                    // later trail glyphs keep their spacing.
                    if (alpha <= 0.02f) {
                        y -= glyphHeight;
                        continue;
                    }

                    int baseHead = brand ? 0xFF67E8F9 : 0xFF00D2FF;
                    int baseTrail = brand ? 0xFF38BDF8 : 0xFF10B981;
                    // Trail glyphs get an extra 0.78 alpha factor so the head stands out.
                    int headColor = i == 0 ? blendColor(baseHead, alpha) : blendColor(baseTrail, alpha * 0.78f);

                    paint.setColor(headColor);
                    canvas.drawText(String.valueOf(ch), column.x, y, paint);
                    y -= glyphHeight;
                } else {
                    y -= charHeight;
                }
            }
        }
    }

    private void spawnRipple(float x, float y, float intensity, float strength) {
        // Ripples are kept in creation order, so index 0 is always the oldest.
        if (ripples.size() >= MAX_RIPPLES) ripples.remove(0);
        Ripple ripple = new Ripple();
        // Adds ±1.5 dp of horizontal jitter; the radius is 16 to 40 dp scaled by intensity.
        ripple.x = x + (random.nextFloat() - 0.5f) * dp(3);
        ripple.y = y;
        ripple.age = 0f;
        ripple.maxRadius = (dp(16) + random.nextFloat() * dp(24)) * intensity;
        ripple.strength = strength;
        ripple.phaseOffset = random.nextFloat() * (float) Math.PI * 2f;
        ripples.add(ripple);
    }

    private void stepRipples() {
        // Iterating backward lets removal happen without skipping elements. Age grows 0.013 per
        // step, so a ring lasts 108 steps, about 1.73 s at the fixed step.
        for (int i = ripples.size() - 1; i >= 0; i--) {
            Ripple ripple = ripples.get(i);
            ripple.age += 0.013f;
            if (ripple.age >= 1.4f) ripples.remove(i);
        }
    }

    /**
     * Slow organic whole-surface displacement from two large-wavelength noise layers,
     * plus a faint decaying ring around each raindrop contact.
     */
    private void waterDisplacement(float x, float y, float depthFraction, float[] out) {
        float e = elapsed;
        float amp = dp(TURBULENCE_SCALE_DP);

        // Two large-wavelength noise layers
        float n1 = fractalNoise(x, y, e);
        // Shifted inputs decorrelate the second layer from the first, so the x and y offsets don't
        // move in lockstep.
        float n2 = fractalNoise(x + 137f, y + 89f, e + 0.7f);
        float dispX = n1 * amp;
        float dispY = n2 * amp * 0.72f;

        // Faint ring at raindrop contact
        for (int i = 0; i < ripples.size(); i++) {
            Ripple ripple = ripples.get(i);
            float dx = x - ripple.x;
            // Vertical distance counts 2.5 times, so rings are ellipses 2.5 times wider than tall.
            float dy = (y - ripple.y) * 2.5f;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist > ripple.maxRadius * 1.1f) continue;

            // The floor of 1 avoids dividing by a zero radius.
            float t = dist / Math.max(1f, ripple.maxRadius);
            // Decay reaches 0 at an age of about 1.18, so a ring stops contributing before it is
            // removed at 1.4.
            float decay = Math.max(0f, 1f - ripple.age * 0.85f);
            // The phase falls as age grows, so crests travel outward from the contact point.
            float wave = (float) Math.sin(10f * t - ripple.age * 8f - ripple.phaseOffset);
            float amount = (1f - t) * ripple.strength * decay * dp(3.5f) * wave;
            dispY += amount;
            // The radial push is skipped at the centre, where dx / dist has no stable direction.
            if (dist > dp(0.5f)) {
                dispX += (dx / dist) * amount * 0.35f;
            }
        }
        out[0] = dispX;
        out[1] = dispY;
        out[2] = 0f;
    }

    /** Smooth layered sine noise in [-1, 1] with a slow wobble of the spatial frequency. */
    private float fractalNoise(float x, float y, float t) {
        // The wobble scales both frequencies between 0.7 and 1.0.
        float wobble = 0.85f + 0.15f * (float) Math.sin(t * 0.41887903f);
        float sx1 = 0.005f * wobble;  // ~1/200 px — large soft motion
        float sy1 = 0.05f * wobble;
        float n = (float) Math.sin(x * sx1 + t * 0.28f) * (float) Math.cos(y * sy1 + t * 0.35f);
        n += (float) Math.sin(x * sx1 * 1.6f - t * 0.42f + 1.2f) * 0.55f * (float) Math.sin(y * sy1 * 1.6f + t * 0.31f);
        n += (float) Math.sin(x * sx1 * 3.2f + t * 0.58f + 2.4f) * 0.28f * (float) Math.cos(y * sy1 * 2.4f - t * 0.47f);
        return n / 1.83f;
    }

    /**
     * Draws a thin bright stroke that bobs ±0.35 dp and a wider, faint glow fixed 0.5 dp below it,
     * inset 12 dp and 20 dp from the edges.
     */
    private void drawSurfaceLine(Canvas canvas, float w) {
        float shimmer = (float) Math.sin(elapsed * 1.05f) * dp(0.35f);
        surfaceLinePaint.setStrokeWidth(dp(0.6f));
        surfaceLinePaint.setColor(0x8800D2FF);
        canvas.drawLine(dp(12), waterLineY + shimmer, w - dp(12), waterLineY + shimmer, surfaceLinePaint);
        surfaceLinePaint.setStrokeWidth(dp(1.8f));
        surfaceLinePaint.setColor(0x2200D2FF);
        canvas.drawLine(dp(20), waterLineY + dp(0.5f), w - dp(20), waterLineY + dp(0.5f), surfaceLinePaint);
    }

    private void drawBottomVignette(Canvas canvas, float w, float h) {
        // The first gradient darkens the bottom 45% of the view.
        float fadeTop = h - h * 0.45f;
        vignettePaint.setShader(new android.graphics.LinearGradient(
                0,
                fadeTop,
                0,
                h,
                new int[]{
                        0x00030712,
                        0x80030712,
                        0xF2030712,
                        0xFF030712
                },
                new float[]{0f, 0.35f, 0.72f, 1f},
                android.graphics.Shader.TileMode.CLAMP
        ));
        canvas.drawRect(0, fadeTop, w, h, vignettePaint);
        vignettePaint.setShader(null);

        // The second gradient uses the reflection depth: it starts darkening 15% down into the
        // reflection and ends 35% of that depth past its bottom. Clearing the shader after each
        // rect leaves the paint without one.
        float eosFade = (reflectBottomY - waterLineY);
        vignettePaint.setShader(new android.graphics.LinearGradient(
                0,
                waterLineY + eosFade * 0.15f,
                0,
                reflectBottomY + eosFade * 0.35f,
                new int[]{0x00000000, 0x60030712, 0xD0030712},
                new float[]{0f, 0.55f, 1f},
                android.graphics.Shader.TileMode.CLAMP
        ));
        canvas.drawRect(0, waterLineY, w, reflectBottomY + eosFade * 0.35f, vignettePaint);
        vignettePaint.setShader(null);
    }

    /**
     * A posted frame callback fires once, so it re-posts itself while running is set.
     */
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) return;
            step();
            invalidate();
            choreographer.postFrameCallback(this);
        }
    };

    /**
     * Speed in px per second: 3 to 6.5 character heights times 1.35, e.g. about 206 to 447 px/s
     * for charHeight 51.
     */
    private float randomColumnSpeed() {
        return charHeight * (3.0f + random.nextFloat() * 3.5f) * SPEED_MULTIPLIER;
    }

    private char randomChar() {
        // About 12% of picks come from the brand set.
        if (random.nextFloat() < 0.12f) {
            return BRAND_CHARS.charAt(random.nextInt(BRAND_CHARS.length()));
        }
        return CHAR_POOL.charAt(random.nextInt(CHAR_POOL.length()));
    }

    private char[] randomChars(int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) chars[i] = randomChar();
        return chars;
    }

    private static boolean isBrandChar(char ch) {
        return BRAND_CHARS.indexOf(ch) >= 0;
    }

    /**
     * Keeps the RGB and replaces the alpha with the clamped one; e.g. 0xFF00D2FF at 0.5 becomes
     * 0x7F00D2FF.
     */
    private int blendColor(int color, float alpha) {
        int a = (int) (Math.min(1f, Math.max(0f, alpha)) * 255f);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int clampColor(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Reads the display density on every call.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * headY is the baseline of the lowest glyph, which is chars[0]; length always equals
     * chars.length, and speed is in px per second.
     */
    public static final class Column {
        float x;
        float headY;
        float speed;
        float rippleCooldown;
        int length;
        char[] chars;
    }

    /**
     * y is the water line, and age goes from 0 to 1.4 in steps of 0.013.
     */
    public static final class Ripple {
        float x;
        float y;
        float age;
        float maxRadius;
        float strength;
        float phaseOffset;
    }
}
