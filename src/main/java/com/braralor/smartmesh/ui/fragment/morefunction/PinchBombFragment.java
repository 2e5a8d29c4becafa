/*
 * A 30-second flick game: the user drags one of six bulb views and releases it, and the bulb then
 * slides in a straight line at the swipe's speed. A release whose angle falls inside the cone
 * toward the monkey counts as a hit. A hit raises the score, plays a sound, shows a burst and
 * briefly swaps the monkey image, then sends a colour for that bulb to the mesh address on the
 * scheduler thread. The first touch-down starts the game through CheckGame and startGame, and the
 * scheduled checkTime task refreshes the countdown and ends the game after 30 s with a
 * retry/finish dialog. startTime == 0 means no game is running, and canStart decides whether the
 * next touch may begin a new one.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ColorUtils;
import unnamed.MeshCommands;
import unnamed.TaskScheduler;
import unnamed.Wrappers;

public class PinchBombFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "PinchBombFragment";
    private final static boolean isSJNR = false;
    /**
     * Parallel arrays: index i in bulbIds, bulbTailIds and bulbGroundIds, and in the view arrays
     * filled from them, all refer to the same bulb.
     */
    private final static int[] bulbIds = new int[]{R.id.deng0, R.id.deng1, R.id.deng2, R.id.deng3, R.id.deng4, R.id.deng5};
    private final static int[] bulbTailIds = new int[]{R.id.deng_weiba0, R.id.deng_weiba1, R.id.deng_weiba2, R.id.deng_weiba3, R.id.deng_weiba4, R.id.deng_weiba5};
    private final static int[] bulbGroundIds = new int[]{R.id.deng_ground_0, R.id.deng_ground_1, R.id.deng_ground_2, R.id.deng_ground_3, R.id.deng_ground_4, R.id.deng_ground_5};

    ImageView back;
    ImageView barrel;
    ImageView monkey;
    TextView hits;
    TextView time;
    LinearLayout hits_board;
    LinearLayout time_board;
    RelativeLayout bg_matters;
    RelativeLayout bulb_ground;

    private int mMeshAddress;
    /**
     * Resting position shared by all bulb containers. It is recomputed on every touch-down and in
     * AdjustLay, and every reset path moves a container back to it.
     */
    private Point origBulbPos;
    boolean showTail = true;

    ImageView[] bulbs = new ImageView[bulbIds.length];
    ImageView[] bulbTails = new ImageView[bulbIds.length];
    RelativeLayout bulbGrounds[] = new RelativeLayout[bulbIds.length];

    Handler handler = new Handler();
    ObjectAnimator sjnr_zx_hover = null;
    /**
     * Zero means no game is running; CheckGame and stopGame both branch on it.
     */
    private long startTime = 0;
    private int hitScore = 0;
    /**
     * Posts to the UI thread because it can be called from the scheduler. Example: 12,400 ms
     * elapsed gives 30 - 12 = 18, shown as "18S". Past 30,000 ms it ends the game, and a negative
     * delta changes nothing.
     */
    private Runnable checkTime = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long deltaTime = System.currentTimeMillis() - startTime;
                    long timeLimit = 1000 * 30;

                    if (0 <= deltaTime && deltaTime <= timeLimit) {
                        time.setText(Integer.toString(30 - (int) (deltaTime / 1000)) + "S");
                        hits.setText(Integer.toString(hitScore));
                    } else if (deltaTime > timeLimit) {
                        stopGame(false);
                    }
                }
            });

        }
    };

    @Override
    public void onClick(View v) {
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pinch_bomb, null);

        // Falls back to 65535 when the launching intent has no "mesh_address" extra.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 65535);
        rootView.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        back = (ImageView) rootView.findViewById(R.id.x);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        barrel = (ImageView) rootView.findViewById(R.id.barrel);
        // The views are not laid out yet, so these sizes are 0 here; AdjustLay moves the barrel to
        // its real spot once the first layout change fires.
        barrel.setX(rootView.getWidth() / 2 - barrel.getWidth());
        barrel.setY((float) ((19.0 * rootView.getHeight() / 20.0) - barrel.getHeight()));

        bulb_ground = (RelativeLayout) rootView.findViewById(R.id.deng_ground);
        hits_board = (LinearLayout) rootView.findViewById(R.id.hits_board);
        time_board = (LinearLayout) rootView.findViewById(R.id.time_board);
        hits = (TextView) rootView.findViewById(R.id.hits_score);
        time = (TextView) rootView.findViewById(R.id.rest_time);
        monkey = (ImageView) rootView.findViewById(R.id.monkey);




        for (int i = 0; i < bulbIds.length; i++) {
            bulbs[i] = (ImageView) rootView.findViewById(bulbIds[i]);
            bulbTails[i] = (ImageView) rootView.findViewById(bulbTailIds[i]);
            // Tails stay hidden until the bulb is dragged (ACTION_MOVE) and are hidden again when
            // its flight ends.
            bulbTails[i].setVisibility(View.INVISIBLE);
            bulbGrounds[i] = (RelativeLayout) rootView.findViewById(bulbGroundIds[i]);

            if (bulbs[i] != null) {
                final int bulbIndex = i;
                bulbs[i].setOnTouchListener(new View.OnTouchListener() {
                    // These fields persist across the DOWN, MOVE and UP events of one gesture, so
                    // UP can use the start time, point and cone angles recorded on DOWN.
                    private long startMs = 0;
                    private Point downPoint;
                    private Point upPoint;
                    private Point delta;
                    private int[] location = {0, 0};
                    private double heightDiff;
                    private double monkeyWidth;
                    private double angleLeft;
                    private double angleRight;

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        // Called for every touch event, not only on release.
                        v.performClick();

                        // A fresh flag and listener are built on every event, but only the pair
                        // built during ACTION_UP is attached to the animation, so the flag set in
                        // that branch is the one onAnimationEnd reads.
                        final Wrappers.BoolWrapper wrapper = new Wrappers.BoolWrapper(false);

                        final Animator.AnimatorListener listener = new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                bulbTails[bulbIndex].setVisibility(View.INVISIBLE);

                                // Hit path: score, sound, burst image, monkey reaction, then the
                                // colour command. A miss only snaps the bulb back.
                                if (wrapper.flag) {
                                    ++hitScore;
                                    CheckGame();

                                    // About 90% of hits play monkey_0 and the rest play monkey_1.
                                    AppUtils.playSound(Math.random() > 0.1 ? R.raw.monkey_0 : R.raw.monkey_1);
                                    // Keeps the bulb's current image so the delayed reset below
                                    // can restore it after the burst frame.
                                    final Drawable drawable = ((ImageView) v).getDrawable();
                                    ((ImageView) v).setImageResource(R.drawable.pinch_bomb_burst);
                                    AnimationDrawable anim = (AnimationDrawable) ((ImageView) v).getBackground();
                                    if (anim != null) {
                                        anim.start();
                                    }

                                    monkey.setImageResource(R.drawable.monkey_hitted);
                                    // After 160 ms the monkey, the bulb image and the container
                                    // position return to their resting state.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    monkey.setImageResource(R.drawable.monkey_normal);
                                                    ((ImageView) v).setImageDrawable(drawable);
                                                    bulbGrounds[bulbIndex].setX(origBulbPos.x);
                                                    bulbGrounds[bulbIndex].setY(origBulbPos.y);
                                                }
                                            });

                                            Log.i(TAG, "Reset bomb!");
                                        }
                                    }, 160);
                                    TaskScheduler.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The first colour component is bulbIndex / 6, so each
                                            // bulb has its own value; for example, bulb 3 gives
                                            // 0.5. The other two components are 1.0.
                                            MeshCommands.sendRgbCommand(mMeshAddress, (byte) 0xE2, new ColorUtils.HsvColor(1.0 / bulbIds.length * bulbIndex, 1.0, 1.0));
                                        }
                                    });


                                } else {
                                    bulbGrounds[bulbIndex].setX(origBulbPos.x);
                                    bulbGrounds[bulbIndex].setY(origBulbPos.y);
                                }

                                // Re-adding the container at child index 0 makes it draw beneath
                                // its siblings in bulb_ground.
                                bulb_ground.removeView(bulbGrounds[bulbIndex]);
                                bulb_ground.addView(bulbGrounds[bulbIndex], 0);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // A cancelled flight snaps the container straight back to the
                                // resting point.
                                bulbGrounds[bulbIndex].setX(origBulbPos.x);
                                bulbGrounds[bulbIndex].setY(origBulbPos.y);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        };

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // Positions are kept in dp: the finger's raw screen point, and
                                // bulb_ground's screen origin, which MOVE subtracts to get
                                // container-relative coordinates.
                                startMs = System.currentTimeMillis();
                                downPoint = new Point((int) AppUtils.pxToDp(event.getRawX()), (int) AppUtils.pxToDp(event.getRawY()));
                                bulb_ground.getLocationOnScreen(location);
                                location[0] = (int) AppUtils.pxToDp(location[0]);
                                location[1] = (int) AppUtils.pxToDp(location[1]);

                                origBulbPos = new Point(bulb_ground.getWidth() / 2 - v.getWidth() / 2, (int) (0.95 * bulb_ground.getHeight() - v.getHeight()));

                                // The hit cone spans the monkey's width seen from the bottom
                                // centre. For example, heightDiff 100 and width 200 give
                                // atan2(100, 100) ≈ 0.785 and atan2(100, -100) ≈ 2.356 radians, so
                                // releases between 45° and 135° count as hits.
                                heightDiff = bulb_ground.getHeight() - monkey.getHeight();
                                monkeyWidth = monkey.getWidth();
                                angleLeft = Math.atan2(heightDiff, monkeyWidth / 2);
                                angleRight = Math.atan2(heightDiff, -monkeyWidth / 2);
                                // The first touch starts a game; later touches only refresh the
                                // score and time labels.
                                CheckGame();
                                break;
                            }

                            case MotionEvent.ACTION_UP: {
                                upPoint = new Point((int) AppUtils.pxToDp(event.getRawX()), (int) AppUtils.pxToDp(event.getRawY()));
                                delta = new Point(upPoint.x - downPoint.x, upPoint.y - downPoint.y);
                                // A downward component is mirrored upward, so every swipe is
                                // treated as going up. For example, (30, 40) becomes (30, -40),
                                // giving angle atan2(40, 30) ≈ 0.93 rad.
                                delta.y = delta.y > 0 ? -delta.y : delta.y;
                                double distance = Math.pow(Math.pow(delta.x, 2.0) + Math.pow(delta.y, 2.0), 0.5);
                                long dtMs = System.currentTimeMillis() - startMs;
                                Point screenSize = AppUtils.getScreenSize();

                                // Speed is in dp per ms. For example, 40 dp in 100 ms gives 0.4,
                                // which the floor below raises to 0.8, so slow flicks still
                                // travel.
                                double speed = distance / dtMs;

                                // minimum speed != 0
                                speed = speed < 0.8 ? 0.8 : speed;

                                wrapper.flag = false;
                                double angle = Math.atan2(-delta.y, delta.x);

                                // Only an angle inside [angleLeft, angleRight] counts as a hit.
                                if (angleLeft <= angle && angle <= angleRight) {
                                    wrapper.flag = true;
                                }

                                double adjustAngle;
                                if (angle < 0) {
                                    adjustAngle = -angle;
                                } else {
                                    adjustAngle = angle;
                                }

                                // A miss travels one screen diagonal; for example, 1080 × 1920
                                // gives about 2203.
                                double screenDiagonal = Math.pow(Math.pow(screenSize.x, 2.0) + Math.pow(screenSize.y, 2.0), 0.5);
                                double maxTravel = screenDiagonal;

                                double halfGround = bulb_ground.getHeight() * 0.5;
                                int monkeyHeight = monkey.getHeight();
                                // a hit flies toward the monkey, a miss flies off along the swipe direction
                                Point target = new Point((int) ((bulb_ground.getHeight() - monkey.getHeight()) * Math.cos(adjustAngle)),
                                        (int) -(halfGround - monkeyHeight));

                                // Distance along the swipe direction needed to cover the vertical
                                // gap between the release point and the target's y.
                                double hitDistance = Math.abs((upPoint.y - target.y) / Math.sin(adjustAngle));

                                // A hit keeps the monkey-facing target and uses hitDistance for
                                // timing. A miss swaps the target for a point one diagonal away
                                // from the touch-down point along the swipe angle.
                                if (wrapper.flag) {
                                    maxTravel = hitDistance;
                                } else {
                                    target = new Point((int) (this.downPoint.x + Math.cos(adjustAngle) * screenDiagonal),
                                            (int) (this.downPoint.y - screenDiagonal * Math.sin(adjustAngle)));
                                }

                                // Duration in ms is travel in dp divided by speed; for example,
                                // 800 dp at 0.8 dp/ms lasts 1000 ms.
                                double milli = AppUtils.pxToDp(maxTravel) / speed;

                                // The identity interpolator gives a constant speed with no easing.
                                TimeInterpolator interpolator = new TimeInterpolator() {

                                    @Override
                                    public float getInterpolation(float input) {
                                        return input;
                                    }
                                };
                                // The translations are offsets from the container's layout
                                // position, and the listener attached here is the one built during
                                // this UP event.
                                bulbGrounds[bulbIndex].animate().setInterpolator(interpolator).translationX(target.x).translationY(target.y).setDuration((long) milli).setListener(listener).start();
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                // The container's centre follows the finger. The raw point is
                                // converted to dp, made relative to bulb_ground's origin,
                                // converted back to px, and offset by half the bulb's size.
                                bulbGrounds[bulbIndex].setX((int) AppUtils.dpToPx(AppUtils.pxToDp(event.getRawX()) - location[0]) - bulbs[bulbIndex].getWidth() / 2);
                                bulbGrounds[bulbIndex].setY((int) AppUtils.dpToPx(AppUtils.pxToDp(event.getRawY()) - location[1]) - bulbs[bulbIndex].getHeight() / 2);
                                if (showTail) {
                                    bulbTails[bulbIndex].setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }

                        // Consuming every event keeps MOVE and UP coming to this listener after
                        // DOWN.
                        return true;
                    }
                });
            }
        }



        RelativeLayout mLay = (RelativeLayout) rootView.findViewById(R.id.detect_view_change);
        // Every layout change re-runs AdjustLay, which is the first point where the views have
        // real sizes.
        mLay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                AdjustLay.run();
            }
        });
        return rootView;
    }

    /**
     * Places all six containers at the resting point computed from bulb 0, centres the barrel 5 dp
     * lower, and spreads the score boards across the screen. For example, a 1080 px wide screen
     * centres hits_board at 157 and time_board at 931 (integer division).
     */
    private Runnable AdjustLay = new Runnable() {
        @Override
        public void run() {
            if (bulb_ground.getVisibility() == View.INVISIBLE) {
                bulb_ground.setVisibility(View.VISIBLE);
            }

            origBulbPos = new Point(bulb_ground.getWidth() / 2 - bulbs[0].getWidth() / 2, (int) (bulb_ground.getHeight() * 0.95 - bulbs[0].getHeight()));

            Point screenSize = AppUtils.getScreenSize();

            for (RelativeLayout layout : bulbGrounds) {
                layout.setX(origBulbPos.x);
                layout.setY(origBulbPos.y);
            }

            barrel.setX(bulb_ground.getWidth() / 2 - barrel.getWidth() / 2);
            barrel.setY((int) (0.95 * bulb_ground.getHeight() - barrel.getHeight() + AppUtils.dpToPx(5.0)));

            hits_board.setX(screenSize.x * 74 / 508 - hits_board.getWidth() / 2);
            time_board.setX(screenSize.x * 438 / 508 - time_board.getWidth() / 2);
        }
    };

    /**
     * Called on touch-down and after each hit: it starts a game when none is running and otherwise
     * refreshes the labels at once.
     */
    private void CheckGame() {
        if (startTime == 0) {
            startGame();
        } else {
            checkTime.run();
        }
    }

    /**
     * Starts only when no game is running and canStart allows it. It clears canStart so a finished
     * game is not restarted just by touching a bulb.
     */
    private synchronized void startGame() {
        if (startTime != 0 || !canStart) {
            return;
        }

        canStart = false;
        startTime = System.currentTimeMillis();
        hitScore = 0;
        // stopGame cancels this same checkTime instance, so both calls must use this one Runnable.
        TaskScheduler.getInstance().schedule(checkTime, 1000, 0);
        hits.setText("0");
        time.setText("30S");
    }

    /**
     * Set back to true only by "try again", or by stopGame when autoOpenNewGame is true and more
     * than 30 s passed.
     */
    private boolean canStart = true;

    /**
     * Clearing startTime first makes any later call return at the guard, so the timer and onStop
     * cannot end the same game twice.
     */
    private synchronized void stopGame(boolean autoOpenNewGame) {
        if (startTime == 0) {
            return;
        }

        long dtMillis = System.currentTimeMillis() - startTime;
        startTime = 0;
        TaskScheduler.getInstance().cancel(checkTime);
        time.setText("0S");

        Log.i(TAG, "canStart: " + canStart);
        Runnable resetState = new Runnable() {
            @Override
            public void run() {
                canStart = true;
            }
        };

        // The dialog appears on every stop, including the one from onStop.
        showDialog();

        // A timer stop passes false, so canStart stays false until the user picks "try again".
        if (!canStart && dtMillis > 1000 * 30 && autoOpenNewGame) {
            resetState.run();
        }

    }

    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // The custom layout is set after show(), and its buttons and text are looked up in the
        // dialog window.
        window.setContentView(R.layout.dialog_pinch_game_over_view);
        Button btnTryAgain = (Button) window.findViewById(R.id.try_again);
        Button btnGameConfirm = (Button) window.findViewById(R.id.game_confirm);
        TextView dialogContent = (TextView) window.findViewById(R.id.dialog_content);

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both guards lets startGame pass, which resets the score, start time and
                // timer.
                startTime = 0;
                canStart = true;
                startGame();

                dialog.dismiss();
            }
        });

        btnGameConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                dialog.dismiss();
            }
        });
        // Shows the final hitScore for the game that just ended.
        dialogContent.setText(String.format(Locale.getDefault(), AppUtils.getStringRes(R.string.pinch_bomb_share_msg), hitScore));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaving the screen ends any running game.
        stopGame(true);
        super.onStop();
    }
}
