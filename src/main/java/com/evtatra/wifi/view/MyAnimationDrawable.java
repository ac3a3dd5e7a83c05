/*
 * One-shot frame animation that copies another AnimationDrawable's frames, starts that original
 * drawable, and calls onAnimationEnd once the summed frame durations have passed.
 */
package com.evtatra.wifi.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class MyAnimationDrawable extends AnimationDrawable {  
    private AnimationDrawable mAnimDrawable;  
    private Handler mFinishHandler;  
  
    public MyAnimationDrawable(AnimationDrawable animDrawable) {  
        mAnimDrawable = animDrawable;  
  
        // Frames are copied so the durations can be summed on this object.
        for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {  
            this.addFrame(animDrawable.getFrame(i), animDrawable.getDuration(i));  
        }  
    }  
  
    @Override  
    public void start() {  
        mAnimDrawable.start();  
        // Binds to the calling thread's Looper, so start needs a thread that has one. Each call
        // posts its own callback.
        mFinishHandler = new Handler();  
        Runnable runnable = new Runnable() {  
            @Override  
            public void run() {  
                onAnimationEnd();  
            }  
        };  
        long time = getTotalDuration_2(); // 由于我们只使一次的动画而不是循环的  
                                                  // 所以动画一次加载完毕时动画已经结束了  
        mFinishHandler.postDelayed(runnable, time);  
    }  
  
    public abstract void onAnimationEnd();  
  
    public int getTotalDuration_2() {  
        // Three frames of 100 ms give 300.
        int iDuration = 0;  
  
        for (int i = 0; i < this.getNumberOfFrames(); i++) {  
            iDuration += this.getDuration(i); // 统计整个动画的耗时  
        }  
  
        return iDuration;  
    }  
}
