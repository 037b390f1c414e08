/*
 * Builds an Android translate animation that moves a view x and y pixels from its current
 * position, repeats a given number of times, and keeps the view at the end position once finished.
 */
package com.brasanor.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

//动画类:
public class AnimationTool {
    /* number  动画执行的次数，也可以写-1表示一直执行,time  执行一次的时间(单位:毫秒) */
    public Animation animationXY(int x, int y, int number ,int time ) {
        // 平移动画,从控件所在位置沿X轴移动x像素,沿Y轴移动y像素
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, x,
                0, y);

        mTranslateAnimation.setDuration(time);// 执行时间,也就是说在多少毫秒内执行完X轴,Y轴方向的移动动画
        // Android counts these as repeats after the first run, so 2 plays three times; -1 equals
        // Animation.INFINITE.
        mTranslateAnimation.setRepeatCount(number);// 动画执行的次数，也可以写-1表示一直执行
        mTranslateAnimation.setFillAfter(true);// 动画结束后是否停留在执行完成的状态,false回到初始位置
        return mTranslateAnimation;
    }
}
