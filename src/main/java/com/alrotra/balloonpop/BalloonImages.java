/*
 * Supplies the one shared table of drawable IDs that the game surface decodes into bitmaps at the
 * same indices, so a balloon's image index is also its position here.
 */
package com.alrotra.balloonpop;

/**
 * Order matters: spawning picks intact images with nextInt(6), giving 0 to 5, and popped ones with
 * nextInt(29)+6, giving 6 to 34, so resizing either group means changing those bounds too.
 */
public class BalloonImages {
    //앞의 6개는 풍선 이미지, 나머지 29개는 터진 풍선 이미지 리소스 ID
    static int[] balloonImageIds = {R.drawable.balloon_0, R.drawable.balloon_1, R.drawable.balloon_2,
            R.drawable.balloon_3, R.drawable.balloon_4, R.drawable.balloon_5, R.drawable.popped_0, R.drawable.popped_1,
            R.drawable.popped_2, R.drawable.popped_3, R.drawable.popped_4, R.drawable.popped_5, R.drawable.popped_6,
            R.drawable.popped_7, R.drawable.popped_8, R.drawable.popped_9, R.drawable.popped_10, R.drawable.popped_11,
            R.drawable.popped_12, R.drawable.popped_13, R.drawable.popped_14, R.drawable.popped_15,
            R.drawable.popped_16, R.drawable.popped_17, R.drawable.popped_18, R.drawable.popped_19,
            R.drawable.popped_20, R.drawable.popped_21, R.drawable.popped_22, R.drawable.popped_23,
            R.drawable.popped_24, R.drawable.popped_25, R.drawable.popped_26, R.drawable.popped_27,
            R.drawable.popped_28};
}
