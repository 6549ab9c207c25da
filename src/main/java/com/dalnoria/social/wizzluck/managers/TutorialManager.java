/*
 * Shows one-time tutorial overlays on a FrameLayout and keeps, in a private "Tutorial"
 * SharedPreferences file, a flag for each tutorial the user has accepted. firstInit must run
 * first: it binds the description and accept-button TextViews, sets their fonts and attaches the
 * click listener. showTutorialIfNeeded then checks the flag for the requested type. For most types
 * it scales the tutorial_background drawable to the display, clears a circle or rectangle over the
 * target view, and installs the result as the overlay background, often after a Handler delay. The
 * type of the last tutorial shown decides which flag the accept button sets before hiding the
 * overlay.
 */
package com.dalnoria.social.wizzluck.managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.OnTutorialButtonClickAction;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * As a Guice singleton, one instance per injector holds the bound views and the last shown type,
 * so every caller that shows, hides or accepts a tutorial works on the same overlay.
 */
@Singleton
public class TutorialManager {
    /**
     * Preference keys. Each stores true once that tutorial's accept button was pressed, and the
     * matching is... method negates it, so a missing key means the tutorial is still due.
     */
    public static final String CHAT_FIRST_LAUNCH = "chat_first_launch";
    public static final String SETTINGS_FIRST_LAUNCH = "settings_first_launch";
    public static final String MY_PROFILE_FIRST_LAUNCH = "my_profile_first_launch";
    public static final String WIZZ_FIRST_LAUNCH = "wizz_first_launch";
    public static final String LIKE_BUTTON_SEE_FIRST_TIME = "like_button_see_first_time";
    public static final String CHAT_BUTTON_SEE_FIRST_TIME = "chat_button_see_first_time";
    public static final String DAILYLUCK_FIRST_LAUNCH = "dailyluck_first_launch";
    public static final String CHAT_REQUESTS_FIRST_LAUNCH = "chat_requests_first_launch";
    public static final String CHAT_DIRECTLY_BUTTON_SEE_FIRST_TIME = "chat_directly_button_see_first_time";

    /**
     * Overlay container whose background is replaced by a punched bitmap on each show. It is null
     * until firstInit runs, and every show and hide path dereferences it.
     */
    private FrameLayout rootTutorialView;
    private TextView description;
    private TextView actionButton;
    private Context context;
    /**
     * Type of the last tutorial that showTutorialIfNeeded reported as shown. The accept button's
     * listener switches on it to pick the preference key to write. It stays null until a show
     * succeeds.
     */
    private TutorialTypes type;
    private SharedPreferences tutorialSharedPreferences;
    private boolean isShowTutorial;
    private OnTutorialButtonClickAction clickAction;

    /**
     * Asset paths, resolved against the app's assets folder by Typeface.createFromAsset in
     * firstInit.
     */
    private final String DESCRIPTION_FONT = "fonts/HelveticaNeue.ttf";
    private final String ACTION_BUTTON_FONT = "fonts/DINbek Bold.ttf";

    /**
     * The context must be an Activity, because getResizedBitmap casts it to one to read the
     * window's display metrics. The preference file is opened once here and reused for every read
     * and write.
     */
    @Inject
    public TutorialManager(Context context) {
        this.context = context;
        this.tutorialSharedPreferences = context.getSharedPreferences("Tutorial",
                context.MODE_PRIVATE);
    }

    /**
     * Must be called before any show, hide or accept. A second call rebinds the views to the new
     * root and loads both typefaces again.
     */
    public void firstInit(FrameLayout rootTutorialView) {
        this.rootTutorialView = rootTutorialView;
        description = (TextView) rootTutorialView.findViewById(R.id.tutorial_description_title);
        Typeface typeDescription = Typeface.createFromAsset(this.context.getAssets(),
                DESCRIPTION_FONT);
        Typeface typeActionButton = Typeface.createFromAsset(this.context.getAssets(),
                ACTION_BUTTON_FONT);
        description.setTypeface(typeDescription);
        actionButton = (TextView) rootTutorialView.findViewById(R.id.tutorial_accept_button);
        actionButton.setTypeface(typeActionButton);
        // The listener is attached here, so it exists before any tutorial can become visible.
        initActionButton();
    }

    public void setClickAction(OnTutorialButtonClickAction clickAction) {
        this.clickAction = clickAction;
    }

    /**
     * Copies the foreground into a new ARGB_8888 bitmap and clears a circle around the view,
     * letting it show through. Example: a view 147 wide and 100 high at screen (200, 500) gives
     * radius 50, then 75, and centre (200 + 100, 500 + 75/18 ≈ 504.17). Screen coordinates are
     * used as bitmap pixels, so the hole lines up when the bitmap's origin sits at the screen's
     * top-left.
     */
    public Bitmap punchAHoleInABitmap(Bitmap foreground, View view) {
        Bitmap bitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The halving is integer division before conversion to float, so a height of 101 gives 50,
        // not 50.5.
        float radius = (view.getHeight() / 2);
        radius = radius + (radius / 2);
        float cicrleX = location[0] + (view.getWidth() / 1.47f);
        float cicrleY = location[1] + (radius / 18f);

        // The foreground must be drawn first, because the CLEAR circle below erases pixels already
        // on the canvas. Painting on an empty canvas would leave nothing to cut.
        canvas.drawBitmap(foreground, 0f, 0f, paint);
        paint.setAntiAlias(true);
        // CLEAR sets covered pixels to fully transparent whatever the paint colour. This needs a
        // config with alpha, which ARGB_8888 provides.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(cicrleX, cicrleY, radius, paint);

        return bitmap;
    }

    /**
     * Uses a larger circle centred on the view's horizontal middle. Example: height 80, width 61
     * at (100, 300) gives radius 80 + 40 = 120 and centre (100 + 30, 300 + 30), where 61/2
     * truncates to 30.
     */
    public Bitmap punchAHoleInABitmapForShakeButton(Bitmap foreground, View view) {
        Bitmap bitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        float radius = (view.getHeight() + (view.getHeight() / 2));
        float cicrleX = location[0] + (view.getWidth() / 2);
        float cicrleY = location[1] + (radius / 4f);

        canvas.drawBitmap(foreground, 0f, 0f, paint);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(cicrleX, cicrleY, radius, paint);

        return bitmap;
    }

    /**
     * Centres the circle on the view's top edge, a third of the way across. Example: width 90,
     * height 60 at (10, 20) gives radius 30 + 15 = 45 and centre (10 + 30, 20).
     */
    public Bitmap punchAHoleInABitmapGeneral(Bitmap foreground, View view) {
        Bitmap bitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        float radius = (view.getHeight() / 2);
        radius = radius + (radius / 2);
        float cicrleX = location[0] + (view.getWidth() / 3);
        float cicrleY = location[1];

        canvas.drawBitmap(foreground, 0f, 0f, paint);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(cicrleX, cicrleY, radius, paint);

        return bitmap;
    }

    /**
     * Clears a rectangle as wide as the view, but placed from window coordinates rather than the
     * screen coordinates the circle variants use. Example: a view 300 wide and 100 high at window
     * (0, 400) clears left 0, top 400 − 50 − 20 = 330, right 300, bottom 400 + 50 − 10 = 440.
     */
    public Bitmap punchARectInABitmap(Bitmap foreground, View view) {
        Bitmap bitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        int[] location = new int[2];
        view.getLocationInWindow(location);

        canvas.drawBitmap(foreground, 0f, 0f, paint);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawRect(location[0], location[1] - (view.getHeight() / 2) - view.getHeight() / 5,
                location[0] + (view.getWidth()), location[1] + (view.getHeight() / 2) -
                        (view.getHeight() / 10), paint);

        return bitmap;
    }

    /**
     * Like punchARectInABitmap, but with a taller band. Example: height 90 at window y 600 gives
     * top 600 − 30 = 570 and bottom 600 + 45 + 30 = 675. All fractions of the height are integer
     * divisions.
     */
    public Bitmap punchARectInABitmapForChatDirectlyButton(Bitmap foreground, View view) {
        Bitmap bitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        int[] location = new int[2];
        view.getLocationInWindow(location);

        canvas.drawBitmap(foreground, 0f, 0f, paint);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawRect(location[0], location[1] - (view.getHeight() / 3),
                location[0] + (view.getWidth()), location[1] + (view.getHeight() / 2) +
                        (view.getHeight() / 3), paint);

        return bitmap;
    }

    /**
     * Records the type for the action button when it shows one, so the button marks the type
     * shown last. Returns true when a tutorial is shown or scheduled; the circle and rectangle
     * cases only appear 350 ms later. Requires firstInit to have run.
     */
    public boolean showTutorialIfNeeded(TutorialTypes type, View view) {
        // Reset first, so a type whose flag is already set returns false instead of the previous
        // call's result.
        isShowTutorial = false;
        switch (type) {
            // CHAT uses the larger shake-button circle. CHAT_BUTTON and LIKE_BUTTON use the
            // standard circle, and CHAT_REQUESTS and DAILYLUCK use the standard rectangle.
            case CHAT:
                if (isChatFirstLaunch()) {
                    isShowTutorial = true;
                    runTutorialCircleForShakeButtonWithDelay(view, context.getString(R
                            .string.tutorial_chat));
                }
                break;
            case CHAT_BUTTON:
                if (isChatButtonFirstSee()) {
                    isShowTutorial = true;
                    runTutorialCircleWithDelay(view, context.getString(R.string
                            .tutorial_chat_button));
                }
                break;
            case CHAT_DIRECTLY_BUTTON:
                if (isChatDirectlyButtonFirstSee()) {
                    isShowTutorial = true;
                    runTutorialRectangleForChatDirectlyButtonWithDelay(view, context.getString(R
                            .string.tutorial_chat_directly));
                }
                break;
            case CHAT_REQUESTS:
                if (isChatRequestsFirstLaunch()) {
                    isShowTutorial = true;
                    runTutorialRectangleWithDelay(view, context.getString(R.string
                            .tutorial_chat_requests));
                }
                break;
            case DAILYLUCK:
                if (isDailyluckFirstLaunch()) {
                    isShowTutorial = true;
                    runTutorialRectangleWithDelay(view, context.getString(R.string
                            .tutorial_dailyluck));
                }
                break;
            case LIKE_BUTTON:
                if (isLikeButtonFirstSee()) {
                    isShowTutorial = true;
                    runTutorialCircleWithDelay(view, context.getString(R.string
                            .tutorial_like_button));
                }
                break;
            case MY_PROFILE:
                if (isMyProfileFirstLaunch()) {
                    // The overlay for MY_PROFILE appears 300 ms later. The text is set at once on
                    // the still-hidden view.
                    showTutorialForCircleViewGeneral(view);
                    description.setText(context.getString(R.string.tutorial_my_profile));
                    isShowTutorial = true;
                }
                break;
            case SETTINGS:
                if (isSettingsFirstLaunch()) {
                    // SETTINGS and WIZZ show the unpunched background immediately, with no hole
                    // and no delay, so the view argument is not read for them.
                    rootTutorialView.setVisibility(View.VISIBLE);
                    rootTutorialView.setBackgroundResource(R.drawable.tutorial_background);
                    description.setText(context.getString(R.string.tutorial_settings_button));
                    isShowTutorial = true;
                }
                break;
            case WIZZ:
                if (isWizzFirstLaunch()) {
                    rootTutorialView.setVisibility(View.VISIBLE);
                    rootTutorialView.setBackgroundResource(R.drawable.tutorial_background);
                    description.setText(context.getString(R.string.tutorial_wizz_button));
                    isShowTutorial = true;
                }
                break;
        }
        // A check that shows nothing leaves the type of the tutorial on screen to the button.
        if (isShowTutorial) {
            this.type = type;
        }
        return isShowTutorial;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The text is set in the same runnable, right after the overlay is shown. The posted
     * runnable is not kept, so a hideTutorial call during the 350 ms does not stop the overlay
     * from appearing.
     */
    public void runTutorialCircleWithDelay(final View view, final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorialForCircleView(view);
                description.setText(title);
            }
        }, 350);
    }

    /**
     * Same timing and threading as runTutorialCircleWithDelay, but the hole comes from
     * punchAHoleInABitmapForShakeButton.
     */
    public void runTutorialCircleForShakeButtonWithDelay(final View view, final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorialForShakeButtonCircleView(view);
                description.setText(title);
            }
        }, 350);
    }

    /**
     * Same timing as the circle variants. The view's position is read when the runnable fires, not
     * when it is posted.
     */
    public void runTutorialRectangleWithDelay(final View view, final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorialForRectangleView(view);
                description.setText(title);
            }
        }, 350);
    }

    public void runTutorialRectangleForChatDirectlyButtonWithDelay(final View view, final String
            title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorialForChatDirectlyRectangleView(view);
                description.setText(title);
            }
        }, 350);
    }


    /**
     * Hides the overlay without writing any flag, so the same tutorial is still due on the next
     * check.
     */
    public void hideTutorial() {
        rootTutorialView.setVisibility(View.GONE);
    }

    /**
     * The resource is set and then read back, so the background cast requires tutorial_background
     * to resolve to a BitmapDrawable. The bitmap is scaled to the display before punching, so the
     * view's coordinates match its pixels. setBackground needs API 16, hence the annotation.
     * Visibility is set last, so the hole is already in place when the overlay appears.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showTutorialForCircleView(View view) {
        rootTutorialView.setBackgroundResource(R.drawable.tutorial_background);
        Bitmap currentBitmap = ((BitmapDrawable) rootTutorialView.getBackground()).getBitmap();
        currentBitmap = getResizedBitmap(currentBitmap);
        Bitmap picturePunchResult = punchAHoleInABitmap(currentBitmap, view);
        Drawable drawable = new BitmapDrawable(context.getResources(), picturePunchResult);
        rootTutorialView.setBackground(drawable);
        rootTutorialView.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showTutorialForShakeButtonCircleView(View view) {
        rootTutorialView.setBackgroundResource(R.drawable.tutorial_background);
        Bitmap currentBitmap = ((BitmapDrawable) rootTutorialView.getBackground()).getBitmap();
        currentBitmap = getResizedBitmap(currentBitmap);
        Bitmap picturePunchResult = punchAHoleInABitmapForShakeButton(currentBitmap, view);
        Drawable drawable = new BitmapDrawable(context.getResources(), picturePunchResult);
        rootTutorialView.setBackground(drawable);
        rootTutorialView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the same steps as showTutorialForCircleView in a 300 ms post, using the top-edge
     * circle. The view is final because the runnable captures it.
     */
    private void showTutorialForCircleViewGeneral(final View view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                rootTutorialView.setBackgroundResource(R.drawable.tutorial_background);
                Bitmap currentBitmap = ((BitmapDrawable) rootTutorialView.getBackground())
                        .getBitmap();
                currentBitmap = getResizedBitmap(currentBitmap);
                Bitmap picturePunchResult = punchAHoleInABitmapGeneral(currentBitmap, view);
                Drawable drawable = new BitmapDrawable(context.getResources(), picturePunchResult);
                rootTutorialView.setBackground(drawable);
                rootTutorialView.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * Unlike the circle variants, this makes the overlay visible first, so the plain background
     * can show briefly before the punched one replaces it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showTutorialForRectangleView(View view) {
        rootTutorialView.setVisibility(View.VISIBLE);
        rootTutorialView.setBackgroundResource(R.drawable.tutorial_background);
        Bitmap currentBitmap = ((BitmapDrawable) rootTutorialView.getBackground()).getBitmap();
        currentBitmap = getResizedBitmap(currentBitmap);
        Bitmap picturePunchResult = punchARectInABitmap(currentBitmap, view);
        Drawable drawable = new BitmapDrawable(context.getResources(), picturePunchResult);
        rootTutorialView.setBackground(drawable);
    }

    /**
     * Same steps as showTutorialForRectangleView, but with the taller band from
     * punchARectInABitmapForChatDirectlyButton.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showTutorialForChatDirectlyRectangleView(View view) {
        rootTutorialView.setVisibility(View.VISIBLE);
        rootTutorialView.setBackgroundResource(R.drawable.tutorial_background);
        Bitmap currentBitmap = ((BitmapDrawable) rootTutorialView.getBackground()).getBitmap();
        currentBitmap = getResizedBitmap(currentBitmap);
        Bitmap picturePunchResult = punchARectInABitmapForChatDirectlyButton(currentBitmap, view);
        Drawable drawable = new BitmapDrawable(context.getResources(), picturePunchResult);
        rootTutorialView.setBackground(drawable);
    }

    /**
     * Stretches the bitmap to the display's full pixel size without keeping its aspect ratio.
     * Filtering is off, so pixels are sampled without smoothing. The cast throws if the injected
     * context is not an Activity.
     */
    private Bitmap getResizedBitmap(Bitmap bm) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, false);
        return resizedBitmap;
    }

    /**
     * On accept, writes true under the key for the type last shown, then hides the overlay.
     * apply() writes to disk asynchronously, but later reads through the same SharedPreferences
     * instance already see the new value.
     */
    private void initActionButton() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = tutorialSharedPreferences.edit();
                switch (type) {
                    case WIZZ:
                        editor.putBoolean(WIZZ_FIRST_LAUNCH, true);
                        break;
                    case CHAT:
                        editor.putBoolean(CHAT_FIRST_LAUNCH, true);
                        break;
                    case SETTINGS:
                        editor.putBoolean(SETTINGS_FIRST_LAUNCH, true);
                        break;
                    case MY_PROFILE:
                        editor.putBoolean(MY_PROFILE_FIRST_LAUNCH, true);
                        break;
                    case CHAT_BUTTON:
                        editor.putBoolean(CHAT_BUTTON_SEE_FIRST_TIME, true);
                        break;
                    case LIKE_BUTTON:
                        editor.putBoolean(LIKE_BUTTON_SEE_FIRST_TIME, true);
                        break;
                    case CHAT_DIRECTLY_BUTTON:
                        editor.putBoolean(CHAT_DIRECTLY_BUTTON_SEE_FIRST_TIME, true);
                        break;
                    case CHAT_REQUESTS:
                        editor.putBoolean(CHAT_REQUESTS_FIRST_LAUNCH, true);
                        break;
                    case DAILYLUCK:
                        editor.putBoolean(DAILYLUCK_FIRST_LAUNCH, true);
                        break;
                }
                editor.apply();
                rootTutorialView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * densityDpi / 160 is the density scale factor. Example: 10 dp at 480 dpi gives 10 × 3 = 30
     * px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Divides by xdpi, the physical horizontal density, rather than densityDpi, so it is not an
     * exact inverse of convertDpToPixel. Example: 300 px with xdpi 320 gives round(300 / 2) = 150.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * The output takes its size and config from the background. The foreground is drawn over it at
     * the origin with default alpha blending, and any part outside the background's bounds is
     * clipped.
     */
    public Bitmap combineTwoBitmaps(Bitmap background, Bitmap foreground) {
        Bitmap combinedBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                background.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(background, 0, 0, paint);
        canvas.drawBitmap(foreground, 0, 0, paint);
        return combinedBitmap;
    }

    /**
     * Reads the display size through the WindowManager system service. Unlike getResizedBitmap,
     * this works with any Context, not only an Activity.
     */
    private Point getScreenSize() {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * As with each is... check below, a missing key reads as false and negates to true, so every
     * tutorial is due after install or cleared data.
     */
    public boolean isChatRequestsFirstLaunch() {
        return !tutorialSharedPreferences.getBoolean(CHAT_REQUESTS_FIRST_LAUNCH,
                false);
    }

    public boolean isDailyluckFirstLaunch() {
        return !tutorialSharedPreferences.getBoolean(DAILYLUCK_FIRST_LAUNCH, false);
    }

    public boolean isChatFirstLaunch() {
        return !tutorialSharedPreferences.getBoolean(CHAT_FIRST_LAUNCH, false);
    }

    public boolean isSettingsFirstLaunch() {
        return !tutorialSharedPreferences.getBoolean(SETTINGS_FIRST_LAUNCH, false);
    }

    public boolean isMyProfileFirstLaunch() {
        return !tutorialSharedPreferences.getBoolean(MY_PROFILE_FIRST_LAUNCH, false);
    }

    public boolean isWizzFirstLaunch() {
        return !tutorialSharedPreferences.getBoolean(WIZZ_FIRST_LAUNCH, false);
    }

    public boolean isChatButtonFirstSee() {
        return !tutorialSharedPreferences.getBoolean(CHAT_BUTTON_SEE_FIRST_TIME, false);
    }

    public boolean isLikeButtonFirstSee() {
        return !tutorialSharedPreferences.getBoolean(LIKE_BUTTON_SEE_FIRST_TIME, false);
    }

    public boolean isChatDirectlyButtonFirstSee() {
        return !tutorialSharedPreferences.getBoolean(CHAT_DIRECTLY_BUTTON_SEE_FIRST_TIME, false);
    }

    /**
     * True as soon as showTutorialIfNeeded schedules a tutorial, even while the overlay is still
     * waiting out its delay.
     */
    public boolean isShowTutorial() {
        return isShowTutorial;
    }
}
