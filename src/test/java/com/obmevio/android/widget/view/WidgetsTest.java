/*
 * Robolectric tests for the widget library, each building its widget on a fresh Activity and
 * checking it through plain Android calls. The static helpers touch, layout and rows create the
 * input events, sizes and adapters the tests need; WidgetsExample reuses touch, rows and
 * OffsetAdapter. Touches are dispatched straight to the views. The main looper is drained by hand
 * wherever a widget posts work, so the tests decide when moves and window changes happen.
 */
package com.obmevio.android.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit creates a new test instance for each test method, so every test starts from its own
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * obtain puts both coordinate pairs at rawX, rawY, and offsetLocation then shifts only the
     * local ones. So touch(MOVE, 60, 110, 10, 10) reports x=10, y=10 to the view, with raw 60, 110
     * on screen, which is what a dragged view sees.
     */
    static MotionEvent touch(int action, float rawX, float rawY, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.offsetLocation(x - rawX, y - rawY);
        return event;
    }

    /**
     * Measures with exact specs and lays out at the origin, giving the view a real size without a
     * window's layout pass.
     */
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** A list of n plain rows. */
    static RecyclerView.Adapter<RecyclerView.ViewHolder> rows(final List<String> items) {
        // Rows are 100 by 100, and items is read on every call, so changes to the list show after
        // notifyDataSetChanged.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    @Test
    public void headerTitleComesFromXml() {
        Header header = new Header(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.wg_title, "Settings").build());
        assertEquals("Settings", ((TextView) header.findViewById(R.id.textview_header)).getText().toString());
        header.setImageResource(R.drawable.ball);
        // The shadow records the resource id the drawable was created from, which shows that
        // setImageResource reached imageview_header.
        assertEquals(R.drawable.ball, shadowOf(((ImageView) header.findViewById(R.id.imageview_header)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOnTheIconTogglesMasking() {
        PasswordEditText password = new PasswordEditText(activity);
        activity.setContentView(password, new ViewGroup.LayoutParams(600, 100));
        layout(password, 600, 100);
        // The field is masked from the start; an up at x=100 is away from the icon and changes
        // nothing.
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        password.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 50, 100, 50));
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        // x=590 in a 600-pixel field lies on the right compound drawable. The first tap shows the
        // text with the pass_show icon, and the second masks it again with pass_hide.
        password.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 590, 50, 590, 50));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.pass_show, shadowOf(password.getCompoundDrawables()[2]).getCreatedFromResId());
        password.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 590, 50, 590, 50));
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(R.drawable.pass_hide, shadowOf(password.getCompoundDrawables()[2]).getCreatedFromResId());

        password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Creating an input connection adds IME_FLAG_NO_EXTRACT_UI to the action set before it and
        // keeps IME_ACTION_DONE.
        password.onCreateInputConnection(new EditorInfo());
        assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI, password.getImeOptions());
    }

    @Test
    public void emptyViewShowsWhileThereAreNoItems() {
        EmptyRecyclerView list = new EmptyRecyclerView(activity, null);
        View empty = new TextView(activity);
        list.setEmptyView(empty);
        List<String> items = new ArrayList<String>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows(items);
        list.setAdapter(adapter);
        // With no items the empty view shows and the list is GONE; one item and a notify swap
        // them.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        items.add("one");
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Set again, then replaced: the old adapter keeps no observer.
        list.setAdapter(adapter);
        list.setAdapter(rows(new ArrayList<String>()));
        assertFalse(adapter.hasObservers());
        // The replacing adapter is empty, so the empty view shows again: a new adapter is checked
        // at once.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void spacingFallsBetweenItemsOnly() {
        for (int orientation : new int[] {LinearLayoutManager.VERTICAL, LinearLayoutManager.HORIZONTAL}) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity, orientation, false));
            list.setAdapter(rows(java.util.Arrays.asList("a", "b")));
            SpacingItemDecoration spacing = new SpacingItemDecoration(8);
            list.addItemDecoration(spacing);
            layout(list, 1000, 1000);

            // A Rect reads (left, top, right, bottom). The first item gets an empty Rect, and the
            // second gets 8 on its leading side only: top when vertical, left when horizontal.
            Rect first = new Rect();
            spacing.getItemOffsets(first, list.getChildAt(0), list, new RecyclerView.State());
            assertEquals(new Rect(), first);
            Rect second = new Rect();
            spacing.getItemOffsets(second, list.getChildAt(1), list, new RecyclerView.State());
            assertEquals(orientation == LinearLayoutManager.VERTICAL ? new Rect(0, 8, 0, 0) : new Rect(8, 0, 0, 0), second);
        }
    }

    /**
     * A 1000-page adapter with offset 500 for InfiniteViewPager. Page labels repeat every five
     * positions, and instantiateItem returns the page view itself, so isViewFromObject compares by
     * identity.
     */
    static class OffsetAdapter extends PagerAdapter implements InfiniteViewPager.OffsetProvider {
        @Override
        public int getCount() {
            return 1000;
        }

        @Override
        public int getOffset() {
            return 500;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText("page " + position % 5);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Test
    public void pagerMapsIntoTheOffsetBand() {
        InfiniteViewPager pager = new InfiniteViewPager(activity);
        pager.setAdapter(new OffsetAdapter());
        // 1007 lies past the adapter's 1000 pages; the pager lands on 507, at or above the offset
        // 500.
        pager.setCurrentItem(1007, false);
        assertEquals(507, pager.getCurrentItem());
    }

    @Test
    public void loadedBitmapIsShownAsACircle() {
        ImageView image = new ImageView(activity);
        // An 80x60 bitmap, which is not square, still ends up as a circular drawable.
        new CircleImageViewTarget(image).onResourceReady(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888), null);
        assertTrue(((RoundedBitmapDrawable) image.getDrawable()).isCircular());
    }

    /**
     * Looks through every root view WindowManagerGlobal holds and returns the first one containing
     * the id, or null; this finds the trash window FloatingBall adds on its own.
     */
    private static View window(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(id) != null) {
                return root;
            }
        }
        return null;
    }

    @Test
    public void floatingBall() {
        View container = LayoutInflater.from(activity).inflate(R.layout.layout_ball, null);
        FloatingBall floatingBall = new FloatingBall(container, WindowManager.LayoutParams.TYPE_APPLICATION);
        View ball = container.findViewById(R.id.imageview_ball);
        // The trash window is found before the looper runs, so it already exists once
        // FloatingBall's constructor returns.
        View trash = window(R.id.imageview_trash);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.isAttachedToWindow());
        assertTrue(trash.isAttachedToWindow());
        // params is the live object FloatingBall moves, so every later assert reads the current
        // position.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();

        // A one-element array, because the anonymous listener can change only state it reaches
        // through a final reference.
        final int[] clicks = {0};
        floatingBall.setOnBallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, 10, 10));
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10, 10, 10));
        assertEquals(1, clicks[0]);

        // Drag by (50, 100), clear of the trash, then release: the ball docks left, a tenth a step,
        // and two seconds later slides half out as a hint.
        floatingBall.setAutoHide(true);
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, 10, 10));
        for (int i = 0; i < 2; i++) {
            ball.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 110, 10, 10));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ball follows the raw movement from the down at (10, 10): (60 − 10, 110 − 10) = (50,
        // 100).
        assertEquals(50, params.x);
        assertEquals(100, params.y);
        // The trash shows while the drag is in progress.
        assertEquals(View.VISIBLE, trash.getVisibility());
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 110, 10, 10));
        shadowOf(Looper.getMainLooper()).runOneTask();
        // One task moves x from 50 to 45; draining the rest brings it to 0 while y stays 100.
        assertEquals(45, params.x);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, params.x);
        assertEquals(100, params.y);
        // After the drop the trash is hidden again, the ball still shows, and the drag did not
        // count as a click.
        assertEquals(View.INVISIBLE, trash.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, clicks[0]);
        assertNull(ball.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ball.getAnimation() instanceof TranslateAnimation);

        // Robolectric's 320x470 screen: the ball is 470 / 12 = 39 pixels.
        floatingBall.moveBallTo("right_bottom");
        // 320 − 39 = 281 and 470 − 39 = 431 put the ball flush with the right and bottom edges.
        assertEquals(320 - 39, params.x);
        assertEquals(470 - 39, params.y);
        floatingBall.setDockMode("top");
        // Changing the dock mode moves the trash window to the top centre.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((WindowManager.LayoutParams) trash.getLayoutParams()).gravity);

        // Dropped where the trash window lies (Robolectric puts it at the top left): hidden.
        floatingBall.moveBallTo("left_top");
        // Moves by (20, 20), raw 10 to 30, before the drop.
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, 10, 10));
        for (int i = 0; i < 2; i++) {
            ball.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 30, 10, 10));
            shadowOf(Looper.getMainLooper()).idle();
        }
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 30, 10, 10));
        // Dropping on the trash hides the whole container with GONE; show() brings it back, and a
        // later tap does not hide it again.
        assertEquals(View.GONE, container.getVisibility());
        floatingBall.show();
        assertEquals(View.VISIBLE, container.getVisibility());
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, 10, 10));
        ball.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10, 10, 10));
        assertEquals(View.VISIBLE, container.getVisibility());

        floatingBall.removeViews();
        // removeViews detaches both windows.
        assertFalse(container.isAttachedToWindow());
        assertFalse(trash.isAttachedToWindow());
    }
}
