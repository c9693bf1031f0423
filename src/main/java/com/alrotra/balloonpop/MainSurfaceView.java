package com.alrotra.balloonpop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Random;

/**
 * Game surface. A separate thread spawns, moves and draws balloons each frame while
 * MainActivity.gameRunning is true and its surface exists. Touches arrive on the UI thread, and
 * both sides lock on holder before changing balloons.
 */
public class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{

    private SurfaceHolder holder;
    private volatile Thread gameThread;

    static Context appContext; //컨텍스트 공유용
    int width, height; //SurfaceView 크기 저장용

    private int[] imageResIds;
    public Bitmap[] balloonBitmaps;
    Paint skyPaint;
    Paint scoreFillPaint;
    Paint scoreStrokePaint;
    SoundPool soundPool; //풍선 터트릴때 나는 효과음 담는 변수
    int[] popSoundIds; //풍선 터트릴때 나는 효과음 담는 변수
    volatile boolean imagesLoaded = false; //이미지 로딩이 끝났는지
    MediaPlayer musicPlayer; //배경음악 플레이어
    volatile boolean isPaused = false;//일시 중지 중인지

    /**
     * Fixed pool of 20 slots reused in a ring. Entries stay null until initBalloons runs after the
     * bitmaps load.
     */
    Balloon[] balloons = new Balloon[20]; //풍선 객체 배열
    int nextBalloonIndex = 0; //다음번엔 어떤 풍선을 스폰할 것인가?
    StringBuilder textBuilder = new StringBuilder(100); //스코어 텍스트 표시 용도 스트링빌더

    Random random; //난수 생성기

    public MainSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        setFocusable(true);
        // Must exist before initAudio, which uses it to pick the background track.
        random = new Random();

        initAudio(); //오디오 설정 먼저
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Called once per frame. It looks at one slot and restarts it only if it is gone, then moves
     * on. Each slot is checked every 20 frames, and a live balloon is never reset.
     */
    public void spawnBalloon() {
        if(balloons[nextBalloonIndex].gone){ //화면 밖으로 나갔다면
            balloons[nextBalloonIndex].popped = false;
            // Needs width greater than the bitmap width, because nextInt throws on a bound of zero
            // or less.
            balloons[nextBalloonIndex].x = random.nextInt(width - balloonBitmaps[balloons[nextBalloonIndex].imageIndex].getWidth());
            // Starting with its top at the bottom edge keeps it off screen. The below-screen check
            // uses a strict greater-than, so it is not marked gone.
            balloons[nextBalloonIndex].y = height;
            balloons[nextBalloonIndex].imageIndex = random.nextInt(6); //풍선 그림 6종 중에 하나 지정
            // Range 6 to 34, the popped images that follow the six intact ones in BalloonImages.
            balloons[nextBalloonIndex].poppedImageIndex = random.nextInt(29)+6; //터진 풍선 그림 29종 중에 하나 지정
            // One to eight steps of 0.00055 of the height per frame; for a height of 2000 that is
            // 1.1 to 8.8 pixels.
            balloons[nextBalloonIndex].riseSpeed = (random.nextInt(8) + 1) * 0.00055F * height; //속도도 다소 다양하게 지정해주기 위해. 그래도 슬로우하지만.
            balloons[nextBalloonIndex].fallVelocity = 0;
            balloons[nextBalloonIndex].gone = false; //다시 화면에 그려라.
            balloons[nextBalloonIndex].popLabelTimer = 0; //레이블 타이머 초기화
        }
        nextBalloonIndex = (nextBalloonIndex+1) % balloons.length;
    }

    /**
     * Balloons first, then labels in a second pass, so every label sits above every balloon.
     */
    void drawBalloons(Canvas canvas) {
        //모두 그리고, 레이블 한 번에.
        for(int balloonIndex=0; balloonIndex < balloons.length; balloonIndex++) {
            if(!balloons[balloonIndex].gone) {
                canvas.drawBitmap((!balloons[balloonIndex].popped) ? balloonBitmaps[balloons[balloonIndex].imageIndex] : balloonBitmaps[balloons[balloonIndex].poppedImageIndex], balloons[balloonIndex].x, balloons[balloonIndex].y, null);
            }
        }
        //레이블은 따로 모아서 그림.
        for(int balloonIndex=0; balloonIndex < balloons.length; balloonIndex++) {
            if(!balloons[balloonIndex].gone && balloons[balloonIndex].popped && balloons[balloonIndex].popLabelTimer>0) {
                //현재 레벨 만큼의 포인트 획득 표시
                float labelX = balloons[balloonIndex].poppedX+balloonBitmaps[balloons[balloonIndex].imageIndex].getWidth()/2;
                float labelY = balloons[balloonIndex].poppedY+balloonBitmaps[balloons[balloonIndex].imageIndex].getHeight()/2;
                // Label colour and size overwrite the shared paints; drawScore sets them back
                // every frame.
                scoreFillPaint.setColor(getResources().getColor(R.color.gold));
                scoreStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize)*1.8f);
                scoreFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize)*1.8f);
                textBuilder.setLength(0);
                textBuilder.append("+").append(MainActivity.level);
                canvas.drawText(textBuilder.toString(), labelX, labelY, scoreStrokePaint);//검정 테두리
                canvas.drawText(textBuilder.toString(), labelX, labelY, scoreFillPaint);//금색 글씨
                // Counting down here means a label lasts 100 drawn frames.
                balloons[balloonIndex].popLabelTimer--;//타이머가 끝날 때까지 감소 및 표시
            }
        }
    }

    void drawScore(Canvas canvas) {
        scoreStrokePaint.setColor(getResources().getColor(R.color.black)); //혹시 위에서 레이블 출력에 사용하면서 색이 변경됐을까봐
        scoreFillPaint.setColor(getResources().getColor(R.color.white));
        scoreStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize)*2);
        scoreFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize)*2);
        scoreStrokePaint.setTextAlign(Paint.Align.CENTER);
        scoreFillPaint.setTextAlign(Paint.Align.CENTER);
        textBuilder.setLength(0);
        textBuilder.append(MainActivity.totalPoint);
        // The baseline sits two font sizes down so the score clears the top edge. The outline is
        // drawn first, then the fill over it.
        canvas.drawText(textBuilder.toString(), (float)width/2, getResources().getDimensionPixelSize(R.dimen.myFontSize)*2F, scoreStrokePaint);//검정 테두리
        canvas.drawText(textBuilder.toString(), (float)width/2, getResources().getDimensionPixelSize(R.dimen.myFontSize)*2F, scoreFillPaint);//흰색 글씨
    }

    /**
     * Reads balloonBitmaps, so it may only run after ImageLoadTask has filled them.
     */
    public void initBalloons() {
        //첫 행 구성.
        for(int balloonIndex = 0; balloonIndex < balloons.length; balloonIndex++) {
            balloons[balloonIndex] = new Balloon(); //만들고 초기화.
            balloons[balloonIndex].popped = false; //안 터진 상태로
            balloons[balloonIndex].x = random.nextInt(width - balloonBitmaps[balloons[nextBalloonIndex].imageIndex].getWidth());
            balloons[balloonIndex].y = height; //화면 아래쪽 끝에서 시작
            balloons[balloonIndex].imageIndex = random.nextInt(6); //풍선 그림 6종 중에 하나 지정
            balloons[balloonIndex].poppedImageIndex = random.nextInt(29)+6; //터진 풍선 그림 29종 중에 하나 지정
            balloons[balloonIndex].riseSpeed = (random.nextInt(8) + 1) * 0.00055F * height; //속도도 다소 다양하게 지정해주기 위해. 그래도 슬로우하지만
            balloons[balloonIndex].fallVelocity = 0;
            balloons[balloonIndex].gone = false; //다시 화면에 그려라.
            balloons[balloonIndex].popLabelTimer = 0; //레이블 타이머 초기화
        }
    }

    void initPaints() {
        skyPaint = new Paint();
        // The gradient runs from sky blue at the top to white at the height known now. Later size
        // changes do not rebuild it.
        skyPaint.setShader(new LinearGradient(0, 0, 0, height, getResources().getColor(R.color.skyBlue), Color.WHITE, Shader.TileMode.CLAMP));
        scoreFillPaint = new Paint();
        scoreFillPaint.setAntiAlias(true);
        scoreFillPaint.setColor(getResources().getColor(R.color.gold));
        scoreFillPaint.setTypeface(IntroActivity.font);
        scoreFillPaint.setTextAlign(Paint.Align.CENTER);
        scoreFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
        scoreStrokePaint = new Paint();
        scoreStrokePaint.setAntiAlias(true);
        scoreStrokePaint.setColor(getResources().getColor(R.color.black));
        scoreStrokePaint.setTypeface(IntroActivity.font);
        scoreStrokePaint.setTextAlign(Paint.Align.CENTER);
        scoreStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
        scoreStrokePaint.setStyle(Paint.Style.STROKE);
        scoreStrokePaint.setStrokeWidth(3);
    }

    void initAudio() {
        // 0 or 1, looked up by name as raw resource bgm_0 or bgm_1.
        int i = random.nextInt(2);
        int resId = getResources().getIdentifier("bgm_"+i, "raw", appContext.getPackageName());
        musicPlayer = MediaPlayer.create(appContext, resId);
        musicPlayer.setVolume(0.7F, 0.7F);
        musicPlayer.setLooping(true);
        musicPlayer.start();

        // At most five pop sounds play at once.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        popSoundIds = new int[3]; //풍선 터질 때 효과음 횟수 샘플에 대한 배열 크기 설정
        popSoundIds[0] = soundPool.load(MainSurfaceView.appContext, R.raw.pop_0, 1);
        popSoundIds[1] = soundPool.load(MainSurfaceView.appContext, R.raw.pop_1, 1);
        popSoundIds[2] = soundPool.load(MainSurfaceView.appContext, R.raw.pop_2, 1);
    }

    /**
     * One frame of motion. Intact balloons sway and rise, and popped ones fall under a constant
     * pull.
     */
    public void updateBalloons(){ //풍선 이동 업데이트
        for(int balloonIndex=0; balloonIndex < balloons.length; balloonIndex++){
            if(!balloons[balloonIndex].popped) { //안 터진 풍선만
                //왼쪽으로 넘어갔다면, 오른쪽으로 오게.
                if(balloons[balloonIndex].x < 0 ) {
                    balloons[balloonIndex].swayLeft = false;
                }

                //오른쪽으로 넘어갔다면, 왼쪽으로 오게.
                if(balloons[balloonIndex].x + balloonBitmaps[balloons[balloonIndex].imageIndex].getWidth() > width) {
                    balloons[balloonIndex].swayLeft = true;
                }

                //좌우로 패턴 지키면서 이동.
                if(balloons[balloonIndex].swayLeft) {
                    // Each step is 0, 1 or 2 units of 0.00055 of the height. Every 100 ticks the
                    // direction is re-rolled at random.
                    balloons[balloonIndex].x -= random.nextInt(3) * 0.00055F * height;
                    balloons[balloonIndex].swayTicks++;
                    if(balloons[balloonIndex].swayTicks >= 100) {
                        balloons[balloonIndex].swayLeft = random.nextBoolean();
                        balloons[balloonIndex].swayTicks = 0;
                    }
                } else {
                    balloons[balloonIndex].x += random.nextInt(3) * 0.00055F * height;
                    balloons[balloonIndex].swayTicks++;
                    if(balloons[balloonIndex].swayTicks >= 100) {
                        balloons[balloonIndex].swayLeft = random.nextBoolean();
                        balloons[balloonIndex].swayTicks = 0;
                    }
                }

                //y축 이동
                balloons[balloonIndex].y -= balloons[balloonIndex].riseSpeed; //기본 상승 이동

            } else {
                //터지자마자 해당 자리에서 중력받아 떨어지게
                balloons[balloonIndex].fallVelocity += 0.5f;
                // Velocity grows by 0.5 per frame, so after 10 frames the balloon falls 5 pixels
                // per frame.
                balloons[balloonIndex].y += balloons[balloonIndex].fallVelocity;
            }


            //스크린 나갔으면 gone 처리
            //풍선 이미지 크기 제외하고 계산
            if(balloons[balloonIndex].y + balloonBitmaps[balloons[balloonIndex].imageIndex].getHeight() < 0) {
                balloons[balloonIndex].gone = true;
            }

            // Also gone once the top edge drops below the bottom, which is how popped balloons
            // leave.
            if(balloons[balloonIndex].y > height) {
                balloons[balloonIndex].gone = true;
            }
        }
    }

    public void drawFrame(Canvas canvas) {
        canvas.drawPaint(skyPaint); //하늘
        drawBalloons(canvas); //풍선
        drawScore(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //특정 풍선이 눌러졌다면 상태변경 -> 폭발.

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //렌더스레드와 충돌 가능성 있기에 동기화
                synchronized (holder) {
                    if(!imagesLoaded) break; //no balloons before initBalloons
                    for(int i=0; i < balloons.length; i++) {
                        // The hit test uses the intact bitmap's box. Every intact balloon containing
                        // the point pops, so overlapping balloons pop together on one tap.
                        if(!balloons[i].popped && event.getX() >= balloons[i].x && event.getX() <= balloons[i].x + balloonBitmaps[balloons[i].imageIndex].getWidth()
                                && event.getY() >= balloons[i].y && event.getY() <= balloons[i].y + balloonBitmaps[balloons[i].imageIndex].getHeight()) {
                            //풍선 터진 상태 변경.
                            balloons[i].popped = true;

                            //효과음 재생.
                            int n = random.nextInt(3); //3가지 효과음 중 하나 삑
                            soundPool.play(popSoundIds[n], 1, 1, 0, 0, 1f);

                            //팝업 레이블 표시 시간과 위치 설정
                            balloons[i].popLabelTimer = 100;
                            balloons[i].poppedX = balloons[i].x;
                            balloons[i].poppedY = balloons[i].y;

                            //현재 레벨 만큼 포인트 획득. 스코어 표시 업데이트
                            MainActivity.totalPoint += MainActivity.level;
                            MainActivity.exp++;

                            ((Activity)appContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A level needs ten experience points per level, and the bar's
                                    // maximum follows that target.
                                    if(MainActivity.exp >= MainActivity.level * 10) {
                                        MainActivity.level++;
                                        MainActivity.exp = 0;
                                        textBuilder.setLength(0);
                                        textBuilder.append("Lv.").append(MainActivity.level);
                                        MainActivity.levelTextView.setText(textBuilder.toString());
                                        MainActivity.goalProgressBar.setMax(MainActivity.level * 10);
                                    }
                                    //progressBar
                                    textBuilder.setLength(0);
                                    // Percentage to one decimal without formatting: exp 7 at level
                                    // 3 gives 7*100/30 = 23.33, shown as "23.3 %".
                                    textBuilder.append((int)(MainActivity.exp*100F / (MainActivity.level * 10F))).append(".").append((int)(MainActivity.exp*100F / (MainActivity.level * 10F)*10) % 10).append(" %");
                                    MainActivity.goalTextView.setText(textBuilder.toString());
                                    MainActivity.goalProgressBar.setProgress(MainActivity.exp);
                                }
                            });
                        }
                    }
                }
                break;
        }


        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        width = getWidth();
        height = getHeight(); //이제 화면 구성 정보 전부 로드. SurfaceView에 좌표 줄 때 활용됨
    }

    /**
     * Loads bitmaps off the UI thread. Every step does nothing once the game has stopped or the
     * images are loaded, so a recreated surface does not reload them.
     */
    public class ImageLoadTask extends AsyncTask<Void, Integer, Void>{

        @Override
        protected void onPreExecute() {
            if(!MainActivity.gameRunning) { //MainActivity가 종료상태일 경우, 실행X.
                return;
            } else if(!imagesLoaded) {
                initPaints();
                imageResIds = BalloonImages.balloonImageIds;
                balloonBitmaps = new Bitmap[imageResIds.length];
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(!MainActivity.gameRunning)  { //MainActivity가 종료상태일 경우, 실행X.
                return null;
            } else if(!imagesLoaded) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2; //용량을 줄여 읽는다. 원본대로 읽으면 차지하는 메모리가 너무 크다. 2는 가로 세로를 각각 1/2로 줄임
                int count = 0;
                for(int i = 0; i < imageResIds.length; i++) { //모든 풍선 비트맵 저장
                    Bitmap bm = BitmapFactory.decodeResource(appContext.getResources(), imageResIds[i], options);
                    if(bm!=null) {
                        // Scaled to one seventh of the view width with the height kept in
                        // proportion. Width 1080 and a 200x300 source give 154x231.
                        balloonBitmaps[i] = Bitmap.createScaledBitmap(bm, (int)((float)width/7), (int)(bm.getHeight()/(bm.getWidth()/((float)width/7))), true);
                        // createScaledBitmap can return the source itself, which must not be
                        // recycled while in use.
                        if(!bm.isRecycled() && bm != balloonBitmaps[i]) {
                            bm.recycle(); //GC를 유도
                        }
                        System.gc();
                    }
                }

                //IntroActivity.adLoadCount가 2가 되거나 10초가 지날 때까지 대기
                while(true) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count++;
                    if(IntroActivity.adLoadCount == 2 || count == 10) {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(!MainActivity.gameRunning)  { //MainActivity가 종료상태일 경우, 실행X.
                return;
            } else if(!imagesLoaded) {
                // Balloons must exist before imagesLoaded is set, because the render thread starts
                // drawing as soon as it sees the flag.
                initBalloons();
                imagesLoaded = true;
                MainActivity.loadingLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void run() {
        //쓰레드에 의해 실행
        while(MainActivity.gameRunning && gameThread == Thread.currentThread()) { //MainActivity.gameRunning이 false가 되거나 서피스가 사라지면 쓰레드 종료
            Canvas canvas = null;
            //시스템에서 캔버스를 가져오고 수행하라 (주로 렌더링 담당)
            if(imagesLoaded && !isPaused && holder.getSurface().isValid()) {
                try {
                    //캔버스 잠금
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canvas = holder.lockHardwareCanvas();
                    } else {
                        canvas = holder.lockCanvas();
                    }
                    //동기화 처리 (onTouchEvent는 UI 쓰레드에서 따로 실행되기 때문.)
                    synchronized (holder) {
                        spawnBalloon(); //풍선 스폰
                        updateBalloons(); //풍선 이동위치 업데이트
                        //캔버스에 실제 이미지 그리기
                        if(canvas != null)drawFrame(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only a canvas that was actually locked is posted; an exception while drawing
                    // still reaches the unlock.
                    if(canvas != null) {
                        //그린 캔버스를 unlock한다.
                        //즉. 렌더스레드에 그린 것을 반영. 시스템은 이걸 화면에 표현
                        holder.unlockCanvasAndPost(canvas);
                    }
                    //업데이트 속도 안정적으로 유지
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Zero sizes are ignored so spawn and sway bounds never drop to zero.
        if(w > 0 && h > 0) {
            width = w;
            height = h;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //리소스 로딩등 기타 초기화는 여기서.
        //일단 도화지(SurfaceView) 위에 나의 그리기를 수행할 도구(gameThread) 를 스스로 바로 올린다.

        width = getWidth(); //SurfaceView 가로 길이를 멤버변수에 대입.
        height = getHeight(); //SurfaceView 높이를 멤버변수에 대입.
        //이미지 비트맵 생성 작업이 비교적 오래 걸리므로 다른 쓰레드에서 해야 함.
        new ImageLoadTask().execute();
        gameThread = new Thread(this); //새 쓰레드 객체 생성
        gameThread.start(); //생성된 쓰레드를 시작, run() 메소드를 호출
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        gameThread = null; //ends run(); surfaceCreated starts a new thread
    }
}
