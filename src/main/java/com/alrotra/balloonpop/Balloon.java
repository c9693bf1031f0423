package com.alrotra.balloonpop;

public class Balloon {
    float x;
    float y;
    float poppedX;
    float poppedY;
    int imageIndex;
    int swayTicks = 0;
    int poppedImageIndex;
    /**
     * When true, updateBalloons decreases x, so the balloon drifts left.
     */
    boolean swayLeft = true; //true면 왼쪽, false면 오른쪽으로 이동
    float riseSpeed = 0f; //안 터진 풍선의 상승 속도
    float fallVelocity = 0f; //터진 풍선의 낙하 속도
    boolean popped; //화면 터치 후 펑했는지 아닌지
    boolean gone; //완전 사라졌는지 아닌지.
    int popLabelTimer = 0; //터질 경우 레이블 보여주는 시간
}
