/*
 * Builds one screen from the widget library under Robolectric and prints what each widget does
 * instead of asserting it. It shows the header title, password masking before and after an icon
 * tap, the list's state, the pager's current item, the circular avatar, and the floating ball's
 * click and move. It borrows touch, rows and OffsetAdapter from WidgetsTest, where the same
 * behaviour is checked with assertions.
 */
package com.obmevio.android.widget.view;

import static com.obmevio.android.widget.view.WidgetsTest.touch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget library on a plain screen, as another app uses it.
 * Run with: mvn -B test -Dtest=WidgetsExample
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);

        // The title is given as the wg_title attribute, as a layout file would give it.
        Header header = new Header(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.wg_title, "Account").build());
        screen.addView(header);
        System.out.println("Header shows: " + ((TextView) header.findViewById(R.id.textview_header)).getText());

        PasswordEditText password = new PasswordEditText(activity);
        screen.addView(password, 600, 100);
        password.setText("secret");
        // Laid out by hand so the field has its 600-pixel width; the tap at x=590 then lands on
        // its right-hand icon, which toggles masking.
        password.layout(0, 0, 600, 100);
        System.out.println("PasswordEditText shows: " + password.getTransformationMethod().getTransformation(password.getText(), password));
        password.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 590, 50, 590, 50));
        System.out.println("after a tap on its icon: " + password.getTransformationMethod().getTransformation(password.getText(), password));

        TextView empty = new TextView(activity);
        empty.setText("No friends yet");
        screen.addView(empty);
        EmptyRecyclerView list = new EmptyRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(new SpacingItemDecoration(16));
        screen.addView(list);
        // The adapter reads this list live, so adding two names and calling notifyDataSetChanged
        // is enough for the list to see them.
        List<String> friends = new ArrayList<String>();
        list.setAdapter(WidgetsTest.rows(friends));
        System.out.println("EmptyRecyclerView with no items: empty view shown = " + (empty.getVisibility() == View.VISIBLE));
        friends.add("Ann");
        friends.add("Bo");
        list.getAdapter().notifyDataSetChanged();
        System.out.println("with 2 items: list shown = " + (list.getVisibility() == View.VISIBLE));

        InfiniteViewPager pager = new InfiniteViewPager(activity);
        // OffsetAdapter has 1000 pages and an offset of 500.
        pager.setAdapter(new WidgetsTest.OffsetAdapter());
        pager.setCurrentItem(7, false);
        System.out.println("InfiniteViewPager.setCurrentItem(7) shows page " + pager.getCurrentItem());

        ImageView avatar = new ImageView(activity);
        // A square 64x64 bitmap; WidgetsTest shows that a non-square one also comes out circular.
        new CircleImageViewTarget(avatar).onResourceReady(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), null);
        System.out.println("CircleImageViewTarget shows a circle: " + ((RoundedBitmapDrawable) avatar.getDrawable()).isCircular());

        View container = LayoutInflater.from(activity).inflate(R.layout.layout_ball, null);
        FloatingBall ball = new FloatingBall(container, WindowManager.LayoutParams.TYPE_APPLICATION);
        ball.setOnBallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FloatingBall clicked");
            }
        });
        // Draining the main looper runs posted work, as WidgetsTest does before it finds the
        // windows attached.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View ballView = container.findViewById(R.id.imageview_ball);
        // A down and an up at the same point count as a click, so the listener prints.
        ballView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, 10, 10));
        ballView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10, 10, 10));
        // On the 320x470 screen that WidgetsTest relies on, with its 39-pixel ball, this prints
        // x=281, y=431.
        ball.moveBallTo("right_bottom");
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) container.getLayoutParams();
        System.out.println("FloatingBall moved to right_bottom: x=" + at.x + ", y=" + at.y);
        // Removes both the ball's window and the trash's window.
        ball.removeViews();
    }
}
