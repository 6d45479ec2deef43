/*
 * Shows a draggable ball in its own window, plus a trash window that appears while the ball is
 * dragged. Touch events on the ball image move the ball window, clamped to the screen. On release,
 * a quick tap becomes a click; otherwise the ball glides to the nearest screen edge in ten Handler
 * messages, and with auto-hide it later slides half off that edge. Dropping the ball on the trash
 * hides it. The screen size, ballSize and the dist fields are state shared between touch handling
 * and the queued messages; the screen size is refreshed on each touch and in moveBallTo and
 * setBallSize.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.obmevio.android.R;

import java.lang.reflect.Method;

public class FloatingBall implements OnTouchListener {
    private View ballContainer;
    private ImageView trashIcon;
    private ImageView ballView;
    private LayoutParams ballParams;
    private WindowManager windowManager;
    private View trashView;
    private LayoutParams trashParams;
    /**
     * Holds the trash window's on-screen rectangle. It is rebuilt on every drag move because
     * Rect.intersect overwrites it with the overlap.
     */
    private Rect trashBounds = new Rect();

    private int screenWidth;
    private int screenHeight;

    /**
     * These hold the finger's raw screen position and the window position at ACTION_DOWN. Each
     * move places the ball at the start position plus the total finger offset, so rounding errors
     * do not pile up across moves.
     */
    private float downRawX;
    private float downRawY;
    private float downViewX;
    private float downViewY;

    /**
     * pressTime and dragged decide at ACTION_UP between a click and a dock. While dragged is true,
     * playEdgeHint does nothing.
     */
    private long pressTime;
    private boolean dragged;
    private boolean autoHide;

    /**
     * The side length in pixels of both the ball and the trash icon. The right and bottom edge
     * positions are the screen size minus this value.
     */
    private int ballSize;

    // docking distance
    private int distLeft;
    private int distRight;
    private int distTop;
    private int distBottom;

    /**
     * Counts the steps of the current glide from 0 to 10. dockToNearestEdge resets it to 0, and
     * stepToEdge stops moving once it reaches 10.
     */
    private int hideSteps;
    private Handler handler;

    // position of the trash view: center, top, bottom, or none to disable dragging into it
    private String dockMode = "bottom";

    /**
     * The most recent edge hint. Because of setFillAfter, its offset stays until clearAnimation is
     * called.
     */
    private TranslateAnimation slideAnimation;

    /**
     * The container must hold R.id.imageview_ball. The same window type is used for both windows,
     * and playEdgeHint runs only when that type is TYPE_APPLICATION.
     */
    public FloatingBall(View container, int type) {
        ballContainer = container;
        Context context = container.getContext();

        ballView = (ImageView) container.findViewById(R.id.imageview_ball);
        ballView.setOnTouchListener(this);

        ballParams = new WindowManager.LayoutParams();
        ballParams.type = type;
        ballParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        ballParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        ballParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ballParams.format = PixelFormat.TRANSPARENT;
        // START|TOP gravity makes x and y offsets from the top-left corner, which the clamp and
        // edge arithmetic below assume.
        ballParams.gravity = Gravity.START | Gravity.TOP;

        // add trash view and make it hidden
        trashView = LayoutInflater.from(context).inflate(R.layout.layout_trash, null);
        // INVISIBLE rather than GONE keeps the trash laid out, so its location and size can be
        // read once a drag reveals it.
        trashView.setVisibility(View.INVISIBLE);

        trashParams = new WindowManager.LayoutParams();
        trashParams.type = type;
        trashParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        trashParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        trashParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        trashParams.format = PixelFormat.TRANSPARENT;
        trashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(trashView, trashParams);
        windowManager.addView(container, ballParams);

        // This lookup must come before setBallSize, which resizes trashIcon.
        trashIcon = (ImageView) trashView.findViewById(R.id.imageview_trash);

        // The argument 12 is a divisor of the longer screen side. For example, on a 1920x1080
        // screen the ball is 1920 / 12 = 160 px.
        setBallSize(12);
        // The Handler is created with the no-argument constructor, so it runs on the Looper of the
        // thread that constructs this object.
        handler = new FloatingBallHandler(this);
    }

    /**
     * Places the ball at a named corner or edge midpoint. An unknown name leaves x and y unchanged
     * but still re-applies the layout. For example, left_center on a 1920 px high screen with a
     * 160 px ball gives y = 960 - 160 = 800.
     */
    public void moveBallTo(String pos) {
        updateScreenSize();
        switch (pos) {
            case "left_top":
                ballParams.x = 0;
                ballParams.y = 0;
                break;
            case "center_top":
                ballParams.x = (screenWidth - ballSize) / 2;
                ballParams.y = 0;
                break;
            case "right_top":
                ballParams.x = (screenWidth - ballSize);
                ballParams.y = 0;
                break;
            case "left_center":
                ballParams.x = 0;
                ballParams.y = screenHeight / 2 - ballSize;
                break;
            case "right_center":
                ballParams.x = screenWidth - ballSize;
                ballParams.y = screenHeight / 2 - ballSize;
                break;
            case "left_bottom":
                ballParams.x = 0;
                ballParams.y = screenHeight - ballSize;
                break;
            case "center_bottom":
                ballParams.x = (screenWidth - ballSize) / 2;
                ballParams.y = screenHeight - ballSize;
                break;
            case "right_bottom":
                ballParams.x = screenWidth - ballSize;
                ballParams.y = screenHeight - ballSize;
                break;
        }

        windowManager.updateViewLayout(ballContainer, ballParams);
    }


    /**
     * The size argument is a divisor, not pixels, and 0 throws ArithmeticException. The new size
     * reaches the ball and trash icon at their next layout pass.
     */
    public void setBallSize(int size) {
        updateScreenSize();
        // in landscape screenHeight is smaller, so use the longer one
        ballSize = Math.max(screenWidth, screenHeight) / size;

        ballView.getLayoutParams().width = ballSize;
        ballView.getLayoutParams().height = ballSize;
        trashIcon.getLayoutParams().width = ballSize;
        trashIcon.getLayoutParams().height = ballSize;
    }

    /**
     * From API 17, getRealMetrics reports the full display including system bars. Older releases
     * try getRawWidth and getRawHeight through reflection; if that throws, they fall back to
     * getMetrics, which reports only the area available to the app.
     */
    private void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                screenWidth = (Integer) getRawWidth.invoke(display);
                screenHeight = (Integer) getRawHeight.invoke(display);
            } catch (Exception ex) {
                display.getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }
    }

    private void updateTrashBounds() {
        int[] loc = new int[2];
        trashView.getLocationOnScreen(loc);
        trashBounds.left = loc[0];
        trashBounds.top = loc[1];
        trashBounds.right = trashBounds.left + trashView.getWidth();
        trashBounds.bottom = trashBounds.top + trashView.getHeight();
    }

    /**
     * Cancels any pending hide, then schedules at most one hide, for the first edge matched in the
     * order left, right, top, bottom. A ball at (0,0) therefore hides to the left. screenWidth and
     * screenHeight are whatever was last measured.
     */
    public void show() {
        cancelHideMessages();
        // edge hint
        if (ballParams.x == 0)
            handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_LEFT, 2000);
        else if (ballParams.x == screenWidth - ballSize)
            handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_RIGHT, 2000);
        else if (ballParams.y == 0)
            handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_TOP, 2000);
        else if (ballParams.y == screenHeight - ballSize)
            handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_BOTTOM, 2000);

        // This undoes a fill-after slide, so the whole ball is visible again.
        ballView.clearAnimation();
        ballContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only the HIDE messages are removed; STEP messages already queued keep running.
     */
    private void cancelHideMessages() {
        handler.removeMessages(FloatingBallHandler.HIDE_TO_LEFT);
        handler.removeMessages(FloatingBallHandler.HIDE_TO_RIGHT);
        handler.removeMessages(FloatingBallHandler.HIDE_TO_TOP);
        handler.removeMessages(FloatingBallHandler.HIDE_TO_BOTTOM);
    }

    public void hideBall() {
        if (ballContainer != null)
            ballContainer.setVisibility(View.GONE);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * Any value other than center, top or bottom leaves the trash gravity unchanged. The value
     * "none" also makes onTouch skip the trash completely.
     */
    public void setDockMode(String mode) {
        dockMode = mode;
        switch (mode) {
            case "center":
                trashParams.gravity = Gravity.CENTER;
                break;
            case "top":
                trashParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case "bottom":
                trashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        windowManager.updateViewLayout(trashView, trashParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // refresh screen width & height
        updateScreenSize();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downViewX = ballParams.x;
                downViewY = ballParams.y;
                pressTime = System.currentTimeMillis();
                // Clearing the animation brings a half-hidden ball fully back before it is
                // dragged.
                ballView.clearAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float xOffset = event.getRawX() - downRawX;
                float yOffset = event.getRawY() - downRawY;

                ballParams.x = (int) (downViewX + xOffset);
                ballParams.y = (int) (downViewY + yOffset);

                // only when move a long distance can be treated as dragging
                if (Math.abs(xOffset) > 10 || Math.abs(yOffset) > 10) {
                    // dragged stays true for the rest of the gesture, until ACTION_UP resets it.
                    dragged = true;
                    if (!"none".equals(dockMode)) {
                        trashView.setVisibility(View.VISIBLE);
                        // The bounds are re-read on every move because intersect below replaces
                        // trashBounds with the overlap when the two rectangles meet.
                        updateTrashBounds();

                        int[] loc = new int[2];
                        ballView.getLocationOnScreen(loc);
                        int right = loc[0] + ballView.getWidth();
                        int bottom = loc[1] + ballView.getHeight();
                        boolean intersects = trashBounds.intersect(loc[0], loc[1], right, bottom);
                        // The icon's hovered flag is the only record of "over the trash" that
                        // ACTION_UP reads.
                        trashIcon.setHovered(intersects);
                    }
                }

                // The position is clamped before it is pushed, so the window never leaves the
                // screen.
                clampToScreen();
                windowManager.updateViewLayout(ballContainer, ballParams);
                break;
            case MotionEvent.ACTION_UP:
                // a short press without dragging is performed as a click
                if (!dragged && System.currentTimeMillis() - pressTime < 500)
                    ballView.performClick();
                else
                    dockToNearestEdge(event);
                // dragged is reset here, so the hide messages queued later are not blocked by
                // playEdgeHint.
                dragged = false;

                if (!"none".equals(dockMode)) {
                    // A drop on the trash hides the ball even though the docking glide has already
                    // been queued.
                    if (trashIcon.isHovered())
                        hideBall();
                    trashView.setVisibility(View.INVISIBLE);
                    trashIcon.setHovered(false);
                }
                break;
        }
        // Every event is consumed, so the click listener fires only through the performClick call
        // above.
        return true;
    }

    /**
     * Keeps x in [0, screenWidth - ballSize] and y likewise. For example, with a width of 1080 and
     * a ball of 160, x stays within [0, 920].
     */
    private void clampToScreen() {
        if (ballParams.x < 0)
            ballParams.x = 0;
        if (ballParams.x > screenWidth - ballSize)
            ballParams.x = screenWidth - ballSize;
        if (ballParams.y < 0)
            ballParams.y = 0;
        if (ballParams.y > screenHeight - ballSize)
            ballParams.y = screenHeight - ballSize;
    }

    /**
     * rawX minus getX is the touched view's left edge on screen, and the same holds for top.
     * Example: width 1080, height 1920, ball 160, left 200 and top 900 give right 720 and bottom
     * 860. min(200, 720) = 200 is less than min(900, 860) = 860, so the ball steps left. A tie
     * between the two minimums picks the vertical branch, and a tie within a pair picks right or
     * bottom.
     */
    private void dockToNearestEdge(MotionEvent event) {
        distLeft = (int) (event.getRawX() - event.getX());
        distRight = screenWidth - distLeft - ballSize;
        distTop = (int) (event.getRawY() - event.getY());
        distBottom = screenHeight - distTop - ballSize;

        hideSteps = 0;
        int hSmaller = Math.min(distLeft, distRight);
        int vSmaller = Math.min(distTop, distBottom);

        // dock to nearest vertical edge
        if (hSmaller < vSmaller) {
            if (distLeft < distRight)
                handler.sendEmptyMessage(FloatingBallHandler.STEP_LEFT);
            else
                handler.sendEmptyMessage(FloatingBallHandler.STEP_RIGHT);
        } else {
            // dock to nearest horizontal edge
            if (distTop < distBottom)
                handler.sendEmptyMessage(FloatingBallHandler.STEP_TOP);
            else
                handler.sendEmptyMessage(FloatingBallHandler.STEP_BOTTOM);
        }
    }

    /**
     * The listener receives the taps detected in onTouch.
     */
    public void setOnBallClickListener(OnClickListener clickListener) {
        ballView.setOnClickListener(clickListener);
    }

    /**
     * Pending hides are cancelled first, and both windows are removed synchronously.
     */
    public void removeViews() {
        cancelHideMessages();
        windowManager.removeViewImmediate(ballContainer);
        windowManager.removeViewImmediate(trashView);
    }

    /**
     * Re-applies the stored parameters of both windows, for example after a gravity or size
     * change.
     */
    public void updateViews() {
        windowManager.updateViewLayout(ballContainer, ballParams);
        windowManager.updateViewLayout(trashView, trashParams);
    }

    /**
     * Each message moves the ball by one tenth of the distance measured at release, then posts
     * itself again. The tenth step snaps exactly to the edge, absorbing the remainder lost to
     * integer division, and schedules a hide after 2 s. For example, distLeft 305 moves 30 px per
     * step: 270 px after nine steps, then x = 0.
     */
    private void stepToEdge(int edge) {
        if (hideSteps >= 10)
            return;

        hideSteps++;
        switch (edge) {
            case FloatingBallHandler.STEP_LEFT:
                ballParams.x -= distLeft / 10;
                if (hideSteps == 10) {
                    ballParams.x = 0;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_LEFT, 2000);
                }
                break;
            case FloatingBallHandler.STEP_RIGHT:
                ballParams.x += distRight / 10;
                if (hideSteps == 10) {
                    ballParams.x = screenWidth - ballSize;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_RIGHT, 2000);
                }
                break;
            case FloatingBallHandler.STEP_TOP:
                ballParams.y -= distTop / 10;
                if (hideSteps == 10) {
                    ballParams.y = 0;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_TOP, 2000);
                }
                break;
            case FloatingBallHandler.STEP_BOTTOM:
                ballParams.y += distBottom / 10;
                if (hideSteps == 10) {
                    ballParams.y = screenHeight - ballSize;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(FloatingBallHandler.HIDE_TO_BOTTOM, 2000);
                }
                break;
        }

        windowManager.updateViewLayout(ballContainer, ballParams);
        // After the tenth step, the next reposted message returns at the guard above, which ends
        // the glide.
        handler.sendEmptyMessage(edge);
    }

    /**
     * A static class that holds an explicit reference to the ball. It passes every message to both
     * stepToEdge and playEdgeHint, and the STEP codes 0-3 and HIDE codes 10-13 are kept apart.
     */
    private static class FloatingBallHandler extends Handler {
        // docking to the nearest edge
        private static final int STEP_LEFT = 2;
        private static final int STEP_RIGHT = 3;
        private static final int STEP_TOP = 0;
        private static final int STEP_BOTTOM = 1;

        // slide half of the ball out over the edge
        private static final int HIDE_TO_LEFT = 12;
        private static final int HIDE_TO_RIGHT = 13;
        private static final int HIDE_TO_TOP = 10;
        private static final int HIDE_TO_BOTTOM = 11;

        private FloatingBall ball;

        FloatingBallHandler(FloatingBall ball) {
            this.ball = ball;
        }

        @Override
        public void handleMessage(Message msg) {
            ball.stepToEdge(msg.what);
            ball.playEdgeHint(msg.what);
        }
    }

    /**
     * Runs only with auto-hide on, for TYPE_APPLICATION windows, and when no drag is in progress;
     * any code other than a HIDE code returns at default. Only the image is shifted, by half of
     * ballSize (160 px gives 80 px) over 300 ms, while the window stays where it is.
     */
    private void playEdgeHint(int edge) {
        if (!autoHide)
            return;
        if (ballParams.type != WindowManager.LayoutParams.TYPE_APPLICATION)
            return;
        if (dragged)
            return;

        float fromX = 0;
        float toX = 0;
        float fromY = 0;
        float toY = 0;
        switch (edge) {
            case FloatingBallHandler.HIDE_TO_LEFT:
                fromX = 0;
                toX = -ballSize / 2;
                break;
            case FloatingBallHandler.HIDE_TO_RIGHT:
                fromX = 0;
                toX = ballSize / 2;
                break;
            case FloatingBallHandler.HIDE_TO_TOP:
                fromY = 0;
                toY = -ballSize / 2;
                break;
            case FloatingBallHandler.HIDE_TO_BOTTOM:
                fromY = 0;
                toY = ballSize / 2;
                break;
            default:
                return;
        }
        slideAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        slideAnimation.setDuration(300);
        // The image stays shifted after the animation ends, until show or the next ACTION_DOWN
        // clears it.
        slideAnimation.setFillAfter(true);

        ballView.startAnimation(slideAnimation);
    }
}
