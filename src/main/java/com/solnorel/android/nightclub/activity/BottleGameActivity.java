/*
 * Runs a spinning-wheel party game screen with looping background music. A tap on the wheel resets
 * the six dots and starts a 100 ms timer whose messages make the handler light one random dot in a
 * random colour. The same tap launches a rotation of several full turns plus a multiple of 60
 * degrees. When the rotation ends, the listener turns the accumulated angle into a segment 0–5,
 * and makeText shows a random line from that segment's list, sets the shared cancel flag to 0 to
 * stop the flashing and highlights the matching dot. The start and stop buttons toggle the looping
 * player, which is released when the activity is destroyed.
 */
package com.solnorel.android.nightclub.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseActivity;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 玩转轮盘
 */
@EActivity(R.layout.activity_game_bottle)
public class BottleGameActivity extends BaseActivity {

    //开始按钮
    @ViewById(R.id.button_start)
    protected ImageView btStart;

    //结束按钮
    @ViewById(R.id.button_stop)
    protected ImageView btStop;

    /**
     * Shared player: created in initAfterInject, started in initAfterViews and by the start
     * button, stopped and re-prepared by the stop button, stopped on back press and released in
     * onDestroy.
     */
    private MediaPlayer mediaplayer;

    @AfterInject
    protected void initAfterInject() {
        mediaplayer = MediaPlayer.create(this, R.raw.rock);
    }

    /**
     * Starts looping playback once the views are bound, and wires the wheel tap that begins each
     * spin.
     */
    @AfterViews
    protected void initAfterViews() {
        mediaplayer.setLooping(true);
        mediaplayer.start();
        imgBigWheel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clear the previous result's highlight and set cancel back to 1 before starting
                // the timer; with cancel still 0 the timer would stop after its first tick and the
                // handler would ignore every message.
                setColorDefult();
                cancel = 1;
                runTimer();

                // 随机出 动画执行的圈数
                int randomLap = (int) (Math.random() * 3);
                // randomLap is 0–2, so the wheel makes 5, 8 or 10 full turns.
                int lap = laps[randomLap];

                // 随机出 动画停止的角度
                int randomAngle = (int) (Math.random() * 6);
                // randomAngle is 0–5, selecting 0 to 300 degrees in 60-degree steps, so the wheel
                // always stops on a boundary of its six segments.
                int angle = angles[randomAngle];

                // 动画时长
                int time = (lap + angle / 360) * 500;

                // angle is below 360, so angle / 360 is 0 in integer division and the duration
                // above is lap × 500 ms: 2500, 4000 or 5000 ms.
                Log.d("d", "randomLap:" + randomLap + "randomAngle:" + randomAngle);

                // Rotates about the image centre from where the last spin ended, through lap full
                // turns plus angle; e.g. startAngle 0, lap 5, angle 120 animates 0 → 1920 degrees.
                RotateAnimation rotateAnimation = new RotateAnimation(startAngle,
                        (startAngle + lap * 360 + angle),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                // startAngle is advanced before the animation starts, so onAnimationEnd reads the
                // final angle and the next spin continues from this position instead of snapping
                // back to 0; in the example it becomes 1920.
                startAngle += (lap * 360 + angle);

                rotateAnimation.setDuration(time);
                // 动画结束时 停留在结束位置
                rotateAnimation.setFillAfter(true);
                // The listener's onAnimationEnd is what turns the finished spin into a result.
                rotateAnimation.setAnimationListener(animationListener);

                // 开始执行动画
                imgBigWheel.startAnimation(rotateAnimation);

            }
        });

    }

    //转动最终角度对应小圆点颜色
    public void makeText(int num) {
        // num is a segment index 0–5 from onAnimationEnd; a value outside that range leaves the
        // text unchanged and highlights no dot, but still stops the flashing.
        Log.d("d", "num:" + num);

        Random rd = new Random();
        // nextInt(10) gives 0–9, one index for each of the ten entries in every punishment list.
        int index = rd.nextInt(10);

        if (num == 0) {
            tvPunish.setText(punishOne[index]);
        }
        if (num == 1) {
            tvPunish.setText(punishTwo[index]);
        }
        if (num == 2) {
            tvPunish.setText(punishThree[index]);
        }
        if (num == 3) {
            tvPunish.setText(punishFour[index]);
        }
        if (num == 4) {
            tvPunish.setText(punishFive[index]);
        }
        if (num == 5) {
            tvPunish.setText(punishSix[index]);
        }
        //标识定时器终止
        cancel = 0;
        // Setting cancel to 0 just above stops the timer at its next tick and makes the handler
        // ignore any message still queued, so the highlight set below is not overwritten by a
        // flash.
        setColorDefult();
        // The chosen dot is shown white on the shapecircl background; the other five keep the grey
        // defaults just restored.
        if (num == 0) {
            tvOne.setTextColor(Color.parseColor("#FFFFFF"));
            tvOne.setBackgroundResource(R.drawable.shapecircl);

        } else if (num == 1) {
            tvTwo.setTextColor(Color.parseColor("#FFFFFF"));
            tvTwo.setBackgroundResource(R.drawable.shapecircl);

        } else if (num == 2) {
            tvThree.setTextColor(Color.parseColor("#FFFFFF"));
            tvThree.setBackgroundResource(R.drawable.shapecircl);

        } else if (num == 3) {
            tvFour.setTextColor(Color.parseColor("#FFFFFF"));
            tvFour.setBackgroundResource(R.drawable.shapecircl);

        } else if (num == 4) {
            tvFive.setTextColor(Color.parseColor("#FFFFFF"));
            tvFive.setBackgroundResource(R.drawable.shapecircl);

        } else if (num == 5) {
            tvSix.setTextColor(Color.parseColor("#FFFFFF"));
            tvSix.setBackgroundResource(R.drawable.shapecircl);

        }
    }

    //设置小圆点默认颜色
    public void setColorDefult() {
        // Puts all six dots back to grey #505050 text on shapenone; called before each spin,
        // before each flash and before the final highlight, so at most one dot is ever marked.
        tvOne.setTextColor(Color.parseColor("#505050"));
        tvOne.setBackgroundResource(R.drawable.shapenone);

        tvTwo.setTextColor(Color.parseColor("#505050"));
        tvTwo.setBackgroundResource(R.drawable.shapenone);

        tvThree.setTextColor(Color.parseColor("#505050"));
        tvThree.setBackgroundResource(R.drawable.shapenone);

        tvFour.setTextColor(Color.parseColor("#505050"));
        tvFour.setBackgroundResource(R.drawable.shapenone);

        tvFive.setTextColor(Color.parseColor("#505050"));
        tvFive.setBackgroundResource(R.drawable.shapenone);

        tvSix.setTextColor(Color.parseColor("#505050"));
        tvSix.setBackgroundResource(R.drawable.shapenone);
    }


    //大圆盘中奖项内容
    private String[] prizesName = new String[]{"去亲隔壁的Ta一下", "来！干了这杯酒", "真心话，上个被惩罚者出题", "逃过一劫", "真心话，随便挑个人问", "大冒险，上个被惩罚者出题"};

    //第一种惩罚内容
    private String[] punishOne = new String[]{"自己最丢人的事是什么?", "今天穿的内衣/裤什么颜色?", "身上哪个部位最敏感?", "有没有过一夜情?", "如果有来生，你愿意当什么，为什么?", "你喜欢异性身上那个部位?", "第一次是什么时候?", "做过的最疯狂的事是什么?", "描述下日本AV和欧美AV的区别?", "跟现任逛街，碰到前任会怎么表现?"};
    //第二种惩罚内容
    private String[] punishTwo = new String[]{"喝光你左右两边人杯中的酒", "你指定两个人喝交杯酒", "除你之外，所有人喝一杯", "连干两杯", "喝完半杯", "神的眷顾，无事通过", "你左边的人喝半杯", "你右边的人喝一杯", "选择一个异性喝交杯酒", "自己喝一杯"};
    //第三种惩罚内容
    private String[] punishThree = new String[]{"跟异性热吻10秒", "抱一位异性做十个深蹲", "模仿AV中高潮时的自摸10秒", "去邻桌要一个异性的号码", "来一段钢管舞10秒", "女生仰躺地上，男生撑在上面，做五下俯卧撑", "选一位异性一边捶Ta的胸一边说：你好讨厌哦", "蹲在墙角唱《征服》", "假装自己是模特，摆出S曲线", "做一个你最擅长的床上功夫"};
    //第四种惩罚内容
    private String[] punishFour = new String[]{"指定一人，代替自己喝一杯", "指定一位异性为自己按摩", "太幸运了，免死", "把右边第一个异性横抱起来", "大声喊“我好寂寞啊！”", "大家为你指定一位异性，拥抱5秒", "做一个最丑逼的鬼脸", "与异性十指交扣，保持一轮", "做接吻陶醉状10秒", "大家干杯"};
    //第五种惩罚内容
    private String[] punishFive = new String[]{"指定一个人跟自己碰杯", "自己喝半杯", "喝一杯", "喝两杯", "喝三杯", "找个异性喝交杯", "长得太美，可以不喝", "长得太丑，大家喝一杯压压惊", "霸气侧漏，干一杯", "第一次看AV是什么时候?"};
    //第六种惩罚内容
    private String[] punishSix = new String[]{"舔任何一个人的鼻子", "舔自己的胳膊肘", "说出三种避孕方式", "对在场的一位异性撒娇30秒", "用异性的声音唱首歌", "模仿古代特殊职业女子拉客", "打一个电话，说：我爱你", "对在座的一位异性表白", "对陌生的异性挤眉弄眼", "做自己最性感的表情或动作"};

    private TimerTask timerTask;
    private Timer timer;

    /**
     * 圆盘旋转的角度
     */
    private int startAngle = 0;

    /**
     * 定时器标识  ，为0时停止闪烁
     */
    private int cancel = 1;

    /**
     * 随机出的圆圈数
     */
    private int[] laps = new int[]{5, 8, 10};

    /**
     * 动画时长
     */
    private int[] durationTime = new int[]{2500, 4000, 6000};

    /**
     * 动画执行完毕 后的停留角度
     */
    private int[] angles = new int[]{0, 60, 120, 180, 240, 300, 360};

    private int imgLightState = 1;

    //转轮旋转结束后中央文本显示
    @ViewById(R.id.punish)
    protected TextView tvPunish;

    //大轮盘
    @ViewById(R.id.imgBigWheel)
    protected ImageView imgBigWheel;

    /**
     * 六个小圆点
     */
    @ViewById(R.id.tv_one)
    protected TextView tvOne;

    /**
     * Dots two to six follow tvOne; index k in makeText and in the handler always means the
     * (k+1)th of these views, which pairs a wheel segment with its dot.
     */
    @ViewById(R.id.tv_two)
    protected TextView tvTwo;

    @ViewById(R.id.tv_three)
    protected TextView tvThree;

    @ViewById(R.id.tv_four)
    protected TextView tvFour;

    @ViewById(R.id.tv_five)
    protected TextView tvFive;

    @ViewById(R.id.tv_six)
    protected TextView tvSix;


    /**
     * Each call creates its own Timer whose background thread sends message 0 to the handler at
     * once and then every 100 ms; the view changes happen in handleMessage on the main thread.
     * Several taps before a result each start a timer, and all of them end on the same shared
     * flag.
     */
    public void runTimer() {
        //定时切变小圆点对应颜色值
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // The message is sent before the check, so a timer's last tick still posts one
                // message, which the handler drops because cancel is already 0.
                handler.sendEmptyMessage(0);

                if (cancel == 0) {
                    timer.cancel();
                }
            }

        };
        // Delay 0 and period 100 ms: flashing begins immediately and repeats until the timer
        // cancels itself.
        timer.schedule(timerTask, 0, 100);
    }

    //结束音乐
    @Click(R.id.button_stop)
    protected void stopMusic() {
        // After stop() the player has to be prepared again before start() can play, so prepare()
        // here readies it for the start button.
        mediaplayer.stop();
        try {
            mediaplayer.prepare();
        } catch (IllegalStateException e) {
            // Prepare failures are only logged; the buttons below swap regardless.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only one of the two buttons is visible at a time, matching whether music is playing.
        btStart.setVisibility(View.VISIBLE);
        btStop.setVisibility(View.GONE);
    }

    //播放音乐
    @Click(R.id.button_start)
    protected void startMusic() {
        // Looping is set again before resuming, then the stop button replaces the start button.
        mediaplayer.setLooping(true);
        mediaplayer.start();
        btStart.setVisibility(View.GONE);
        btStop.setVisibility(View.VISIBLE);
    }

    //定时随机闪烁小圆点
    private Handler handler = new Handler() {
        // Created during field initialisation on the main thread, so handleMessage runs there and
        // may touch views. Each message picks a dot (result) and one of six colour shapes
        // (colornum), both 0–5; e.g. result 3, colornum 1 gives tvFour the shape_circl_color_two
        // background.
        @Override
        public void handleMessage(Message msg) {

            Random rd = new Random();
            int result = rd.nextInt(6);

            int colornum = rd.nextInt(6);

            Log.d("d", "result:" + result + "colornum:" + colornum);
            // Only while a spin is in progress: every dot is cleared and then just one is
            // coloured, so a single dot flashes per tick.
            if (cancel == 1) {
                if (imgLightState == 1) {
                    setColorDefult();
                } else {
                    setColorDefult();
                }
                if (result == 0) {
                    if (colornum == 0) {
                        tvOne.setBackgroundResource(R.drawable.shape_circl_color_one);
                    }
                    if (colornum == 1) {
                        tvOne.setBackgroundResource(R.drawable.shape_circl_color_two);
                    }
                    if (colornum == 2) {
                        tvOne.setBackgroundResource(R.drawable.shape_circl_color_three);
                    }
                    if (colornum == 3) {
                        tvOne.setBackgroundResource(R.drawable.shape_circl_color_four);
                    }
                    if (colornum == 4) {
                        tvOne.setBackgroundResource(R.drawable.shape_circl_color_five);
                    }
                    if (colornum == 5) {
                        tvOne.setBackgroundResource(R.drawable.shape_circl_color_six);
                    }
                }
                if (result == 1) {
                    if (colornum == 0) {
                        tvTwo.setBackgroundResource(R.drawable.shape_circl_color_one);
                    }
                    if (colornum == 1) {
                        tvTwo.setBackgroundResource(R.drawable.shape_circl_color_two);
                    }
                    if (colornum == 2) {
                        tvTwo.setBackgroundResource(R.drawable.shape_circl_color_three);
                    }
                    if (colornum == 3) {
                        tvTwo.setBackgroundResource(R.drawable.shape_circl_color_four);
                    }
                    if (colornum == 4) {
                        tvTwo.setBackgroundResource(R.drawable.shape_circl_color_five);
                    }
                    if (colornum == 5) {
                        tvTwo.setBackgroundResource(R.drawable.shape_circl_color_six);
                    }
                }
                if (result == 2) {
                    if (colornum == 0) {
                        tvThree.setBackgroundResource(R.drawable.shape_circl_color_one);
                    }
                    if (colornum == 1) {
                        tvThree.setBackgroundResource(R.drawable.shape_circl_color_two);
                    }
                    if (colornum == 2) {
                        tvThree.setBackgroundResource(R.drawable.shape_circl_color_three);
                    }
                    if (colornum == 3) {
                        tvThree.setBackgroundResource(R.drawable.shape_circl_color_four);
                    }
                    if (colornum == 4) {
                        tvThree.setBackgroundResource(R.drawable.shape_circl_color_five);
                    }
                    if (colornum == 5) {
                        tvThree.setBackgroundResource(R.drawable.shape_circl_color_six);
                    }
                }
                if (result == 3) {
                    if (colornum == 0) {
                        tvFour.setBackgroundResource(R.drawable.shape_circl_color_one);
                    }
                    if (colornum == 1) {
                        tvFour.setBackgroundResource(R.drawable.shape_circl_color_two);
                    }
                    if (colornum == 2) {
                        tvFour.setBackgroundResource(R.drawable.shape_circl_color_three);
                    }
                    if (colornum == 3) {
                        tvFour.setBackgroundResource(R.drawable.shape_circl_color_four);
                    }
                    if (colornum == 4) {
                        tvFour.setBackgroundResource(R.drawable.shape_circl_color_five);
                    }
                    if (colornum == 5) {
                        tvFour.setBackgroundResource(R.drawable.shape_circl_color_six);
                    }
                }
                if (result == 4) {
                    if (colornum == 0) {
                        tvFive.setBackgroundResource(R.drawable.shape_circl_color_one);
                    }
                    if (colornum == 1) {
                        tvFive.setBackgroundResource(R.drawable.shape_circl_color_two);
                    }
                    if (colornum == 2) {
                        tvFive.setBackgroundResource(R.drawable.shape_circl_color_three);
                    }
                    if (colornum == 3) {
                        tvFive.setBackgroundResource(R.drawable.shape_circl_color_four);
                    }
                    if (colornum == 4) {
                        tvFive.setBackgroundResource(R.drawable.shape_circl_color_five);
                    }
                    if (colornum == 5) {
                        tvFive.setBackgroundResource(R.drawable.shape_circl_color_six);
                    }
                }
                if (result == 5) {
                    if (colornum == 0) {
                        tvSix.setBackgroundResource(R.drawable.shape_circl_color_one);
                    }
                    if (colornum == 1) {
                        tvSix.setBackgroundResource(R.drawable.shape_circl_color_two);
                    }
                    if (colornum == 2) {
                        tvSix.setBackgroundResource(R.drawable.shape_circl_color_three);
                    }
                    if (colornum == 3) {
                        tvSix.setBackgroundResource(R.drawable.shape_circl_color_four);
                    }
                    if (colornum == 4) {
                        tvSix.setBackgroundResource(R.drawable.shape_circl_color_five);
                    }
                    if (colornum == 5) {
                        tvSix.setBackgroundResource(R.drawable.shape_circl_color_six);
                    }
                }
            }
        }
    };

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {


        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // startAngle is always a multiple of 60 and full turns add multiples of 360, so only
            // the sum of chosen angles decides the segment: 1920 / 60 = 32 and 32 % 6 = 2, giving
            // the third list and tvThree.
            makeText((startAngle / 60) % 6);
        }
    };

    @Override
    protected void onDestroy() {
        // 标识定时器终止
        cancel = 0;
        // cancel set just above makes any running timer cancel itself on its next tick; after
        // release() the player must not be used again.
        mediaplayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops playback as the screen is left, before onDestroy releases the player.
        mediaplayer.stop();
        super.onBackPressed();
    }
}
