/*
 * Plays music through a bound PlayMusicService and, in record mode, turns microphone input into
 * colors sent to one mesh device. onCreateView starts and binds the service; once it connects,
 * MusicServiceConnection fills the track list and registers musicPlayListener, which keeps the
 * seek bar, labels and highlighted row in step with playback. The isMusic flag picks which clicks
 * onClick handles. In record mode an AudioRecordManager task reads short sample runs, reduces each
 * to an int array and hands it to audioRecordDataListener. That listener averages the array, takes
 * log10, maps it to an HsvColor and sends it via MeshCommands when the level is above 2.5.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.service.PlayMusicService;
import com.braralor.smartmesh.ui.adapter.MusicAdapter;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ColorMapper;
import unnamed.ColorUtils;
import unnamed.Complex;
import unnamed.DeviceBean;
import unnamed.MeshCommands;
import unnamed.TaskScheduler;

public class NewMusicFragment extends BaseFragment implements View.OnClickListener {

    private MusicAdapter musicAdapter;
    private ImageView imgList, imgMode, imgPause, imgNext,imgRecord,imgMusic, imgCenterIcon;
    private ImageView imgLast;
    private RecyclerView musicList;
    private View mBackView;
    private SeekBar sbMusic;
    private TextView mTvMusicName, mTvMusicSinger;
    /**
     * Static, so the command runnable in audioRecordDataListener reads whatever the last
     * onCreateView stored here.
     */
    public static int mDeviceAddress;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the click handlers
     * and the seek bar listener call it without checking.
     */
    private PlayMusicService musicService;
    private MusicServiceConnection connection;
    /**
     * Tracks whether the pause button should show the playing-state icon; pauseClick flips it,
     * next/last/track-prepared force it true and switching to record mode forces it false.
     */
    private boolean isPlaying = false;
    /**
     * Indexed by modeIndex 0..2; the order must match the cases in modeClick so the icon and the
     * service mode agree.
     */
    private int[] modeIds = new int[]{R.drawable.icon_music_cycle,
            R.drawable.icon_music_single_cycle, R.drawable.icon_music_random};
    private int modeIndex = 0;
    private LinearLayout mLayoutList;
    private AudioRecordManager recordManager;
    private List<DeviceBean> musicDatas;
    /**
     * True in music mode; onClick then handles the player buttons, and when false it reacts only
     * to img_music, while onStart resumes recording.
     */
    private boolean isMusic = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_music_play, null);

        // 65535 is used when the starting intent carries no "mesh_address" extra.
        mDeviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 65535);
        initView(rootView);
        initListener();

        // A later onCreateView on the same fragment instance finds the service already connected
        // and does not start or bind it again.
        if (musicService == null) {
            Intent intent = new Intent(getActivity(), PlayMusicService.class);
            // Starting the service as well as binding keeps it running by Android rules until it
            // is stopped, not just while bound.
            getActivity().startService(intent);
            connection = new MusicServiceConnection();
            getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }


        return rootView;
    }

    private void initListener() {
        imgMode.setOnClickListener(this);
        imgList.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgLast.setOnClickListener(this);
        imgPause.setOnClickListener(this);
        imgMusic.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        sbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only a finished drag seeks, so the programmatic setProgress calls from onProgress
            // never feed back into the service; the value is in the same units as the service's
            // current position, because setMax(total) is used.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicService.setProgress(seekBar.getProgress());
            }
        });
    }

    private void initView(View rootView) {
        sbMusic = (SeekBar) rootView.findViewById(R.id.sb_music);
        musicList = (RecyclerView) rootView.findViewById(R.id.music_list);
        imgPause = (ImageView) rootView.findViewById(R.id.img_pause);
        imgNext = (ImageView) rootView.findViewById(R.id.img_next);
        imgLast = (ImageView) rootView.findViewById(R.id.img_last);
        imgList = (ImageView) rootView.findViewById(R.id.img_list);
        imgMode = (ImageView) rootView.findViewById(R.id.img_music_mode);
        mTvMusicName = (TextView) rootView.findViewById(R.id.tv_music_name);
        mTvMusicSinger = (TextView) rootView.findViewById(R.id.tv_music_singer);
        mLayoutList = (LinearLayout) rootView.findViewById(R.id.llayout_list);

        imgRecord = (ImageView) rootView.findViewById(R.id.iv_record);
        imgMusic = (ImageView) rootView.findViewById(R.id.img_music);
        imgCenterIcon = (ImageView) rootView.findViewById(R.id.iv_center_icon);
        mBackView = rootView.findViewById(R.id.ll_back_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = getActivity().getWindowManager();
        // Parks the list panel just past the right edge of the screen, the X that listClick slides
        // it in from.
        mLayoutList.setX(wm.getDefaultDisplay().getWidth());

        // A new manager is built on every start because onStop releases the previous recorder, and
        // an AudioRecord cannot be used after release. In record mode it records again at once.
        recordManager = new AudioRecordManager();
        recordManager.setListener(audioRecordDataListener);
        recordManager.init();
        if (!isMusic) startRecord();
    }

    /**
     * setMax is called before setProgress so a new track's position is not clamped against the
     * previous track's length.
     */
    PlayMusicService.MusicPlayListener musicPlayListener = new PlayMusicService.MusicPlayListener() {
        @Override
        public void onProgress(int current, int total) {
            super.onProgress(current, total);
            sbMusic.setMax(total);
            sbMusic.setProgress(current);
            Log.i("MUSIC", "" + current + " : " + total);
        }

        @Override
        public void onTrackPrepared(String name, String singer, int index) {
            // Highlights the prepared index and shows the same icon pauseClick uses for the
            // playing state, keeping isPlaying and the button in agreement.
            super.onTrackPrepared(name, singer, index);
            isPlaying = true;
            mTvMusicName.setText(name);
            mTvMusicSinger.setText(singer);
            musicAdapter.itemChange(index);
            imgPause.setImageResource(R.drawable.icon_music_paused);
        }
    };
    /**
     * Only a call where gapTimer.tryTick() returns true turns a frame into a color; it is built
     * with 80L, the same value the record task uses for its own gate.
     */
    ColorUtils.MsGapTimer gapTimer = new ColorUtils.MsGapTimer(80L);
    private PlayMusicService.IAudioRecordDataListener audioRecordDataListener = new PlayMusicService.IAudioRecordDataListener() {
        ColorMapper mapper = new ColorMapper();

        @Override
        public void onRecordData(ArrayList<int[]> frames) {
            Log.i("MusicFragment", "DB -> RGB: --- + c");
            // The record task passes a list holding one stamp per call, so only the first element
            // is read here.
            if (frames.size() > 0) {
                if (gapTimer.tryTick()) {
                    int[] frame = frames.get(0);
                    double sum = 0.0;
                    for (int value : frame) {
                        sum += value;
                    }
                    // Level is log10 of the mean entry, e.g. a mean of 1000 gives 3.0 and a mean
                    // of 100 gives 2.0; an all-zero frame gives log10(0), negative infinity.
                    final double level = Math.log10(sum / frames.get(0).length);
                    final ColorUtils.HsvColor color = mapper.mapToColor(level);
                    TaskScheduler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("MusicFragment", "DB -> RGB: " + level + " -> " + String.valueOf(color));
                            // With the examples above, 3.0 sends a command and 2.0 does not;
                            // negative infinity never passes, so silence sends nothing.
                            if (level > 2.5) {
                                MeshCommands.sendRgbCommand(mDeviceAddress, (byte) 0xE2, color);
                            }
                        }
                    });
                }
            }
        }
    };

    public void pauseClick() {
        // The state is flipped first, so the new value decides whether the service starts or
        // pauses.
        isPlaying = !isPlaying;
        if (isPlaying) {
            imgPause.setImageResource(R.drawable.icon_music_paused);
            musicService.start();
        } else {
            imgPause.setImageResource(R.drawable.icon_music_playing);
            musicService.pause();
        }
    }

    public void nextClick() {
        // nextMusic returns the index now playing, which the adapter highlights before the list is
        // redrawn.
        musicAdapter.itemChange(musicService.nextMusic());
        musicAdapter.notifyDataSetChanged();
        imgPause.setImageResource(R.drawable.icon_music_paused);
        isPlaying = true;
    }

    public void lastClick() {
        // Same as nextClick, using the index lastMusic returns.
        musicAdapter.itemChange(musicService.lastMusic());
        musicAdapter.notifyDataSetChanged();
        imgPause.setImageResource(R.drawable.icon_music_paused);
        isPlaying = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is cleared before release so a task run finishing after this point delivers
        // nothing; onStart builds a fresh manager because this one cannot record again.
        recordManager.setListener(null);
        recordManager.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on connection having been created in onCreateView; the binding is dropped before
        // the service is told to stop.
        getActivity().unbindService(connection);
        musicService.stop();
    }

    /**
     * 播放模式切换
     */
    public void modeClick() {
        // Cycles 0 to 1 to 2 and back to 0, e.g. from 2 a click yields 0 and list loop mode.
        modeIndex = modeIndex < 2 ? modeIndex + 1 : 0;
        imgMode.setImageResource(modeIds[modeIndex]);

        switch (modeIndex) {
            case 0:
                musicService.setPlayMode(PlayMusicService.MODE.LIST_LOOP);
                break;
            case 1:
                musicService.setPlayMode(PlayMusicService.MODE.SINGLE_LOOP);
                break;
            case 2:
                musicService.setPlayMode(PlayMusicService.MODE.RANDOM_LOOP);
                break;
        }
    }

    /**
     * 点击列表
     */
    public void listClick() {
        // GONE means the panel is hidden; it is made visible before sliding so the motion can be
        // seen, from its parked X to 0 over 500 ms.
        if (mLayoutList.getVisibility() == View.GONE) {
            mLayoutList.setVisibility(View.VISIBLE);
            translateX(mLayoutList.getX(), 0, 500);
            // The list icon fades out in 250 ms, gets its selected background at the end, then
            // fades back in over another 250 ms.
            alphaAnimator(imgList, 1, 0, 250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    imgList.setBackgroundResource(R.drawable.select_mb_blue);
                    alphaAnimator(imgList, 0, 1, 250);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // Blocking clicks for the slide's length stops a second tap from starting the reverse
            // animation halfway through.
            AppUtils.disableClickTemporarily(imgList, 500);
        } else {
            WindowManager wm = getActivity().getWindowManager();
            // Hiding slides to the screen width over 300 ms and sets GONE only at the end, so the
            // panel stays drawn while it moves.
            translateX(0, wm.getDefaultDisplay().getWidth(), 300).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mLayoutList.setVisibility(View.GONE);
                    imgList.setBackgroundResource(R.drawable.select_m_blue);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            alphaAnimator(imgList, 1, 0, 250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    imgList.setBackgroundResource(R.drawable.select_m_blue);
                    alphaAnimator(imgList, 0, 1, 250);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            AppUtils.disableClickTemporarily(imgList, 300);
        }
    }

    /**
     * 位置改变
     */

    private ObjectAnimator translateX(float startValue, float endValue, int time) {
        // Animates the "X" property, so ObjectAnimator drives mLayoutList.setX; the animator is
        // started before it is returned, and callers can still attach listeners because the first
        // frame runs later on the UI thread.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayoutList, "X", startValue, endValue)
                .setDuration(time);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        return animator;
    }

    /**
     * alpha改变动画
     */
    private ObjectAnimator alphaAnimator(View target, float startValue, float endValue, int time) {
        // Same pattern as translateX, but for the target's alpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", startValue, endValue)
                .setDuration(time);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        return animator;
    }

    @Override
    public void onClick(View v) {
        if (isMusic) {
            switch (v.getId()) {
                case R.id.img_music_mode://切换模式
                    modeClick();
                    break;
                case R.id.img_pause://点击播放开关
                    pauseClick();
                    break;
                case R.id.img_next://下一首
                    nextClick();
                    break;
                case R.id.img_last://上一首
                    lastClick();
                    break;
                case R.id.img_list://列表
                    listClick();
                    break;
                // Switches to record mode: labels hidden, music paused, an open list closed
                // through listClick, and the list and mode buttons made INVISIBLE so the layout
                // keeps their space.
                case R.id.iv_record://点击按钮，切换到录音模式
                    imgMusic.setBackgroundResource(R.drawable.icon_music_normal);
                    imgRecord.setBackgroundResource(R.drawable.icon_music_record_highlight);
                    imgCenterIcon.setImageResource(R.drawable.icon_record_note);
                    mTvMusicSinger.setVisibility(View.GONE);
                    mTvMusicName.setVisibility(View.GONE);

                    // This branch runs only while isMusic is true, so this sets it false.
                    isMusic =!isMusic;
                    recordManager.init();
                    // Recording resumes on the manager onStart built; init only logs.
                    startRecord();
                    isPlaying = false;
                    musicService.pause();
                    if (mLayoutList.getVisibility() == View.VISIBLE) {
                        listClick();
                    }

                    imgList.setVisibility(View.INVISIBLE);
                    imgMode.setVisibility(View.INVISIBLE);
                    break;
                case R.id.llayout_record:
                    isMusic =!isMusic;
                    recordManager.init();
                    startRecord();
                    isPlaying = false;
                    musicService.pause();
                    break;
            }
        } else {
            // In record mode only the music button reacts; the recorder is paused, not released,
            // so it can resume on the next switch.
            if (v.getId() == R.id.img_music) {
                imgMusic.setBackgroundResource(R.drawable.icon_music_highlight);
                imgRecord.setBackgroundResource(R.drawable.icon_music_record_normal);
                imgCenterIcon.setImageResource(R.drawable.icon_music_note);
                mTvMusicSinger.setVisibility(View.VISIBLE);
                mTvMusicName.setVisibility(View.VISIBLE);

                isMusic = !isMusic;
                stopRecord();
                isPlaying = true;
                musicService.start();
                if (imgList.getVisibility() == View.INVISIBLE){
                    imgList.setVisibility(View.VISIBLE);
                    imgMode.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void startRecord() {
        recordManager.resume();
    }

    private void stopRecord() {
        recordManager.pause();
    }

    /**
     * Receives the service once binding completes and wires the list, adapter and playback
     * callbacks to it.
     */
    class MusicServiceConnection implements ServiceConnection {

        private MusicServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder works only for a service running in this process.
            musicService = ((PlayMusicService.LocalBinder) service).getService();
            musicService.setMusicPlayListener(musicPlayListener);
            musicDatas = musicService.getMusicData();
            musicAdapter = new MusicAdapter(getActivity(), musicDatas);
            musicList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            musicList.addItemDecoration(new DividerGridItemDecoration(getContext(), LinearLayoutManager.VERTICAL, Color.parseColor("#7A848A")));
            musicList.setAdapter(musicAdapter);
            musicAdapter.setItemSelectListener(new MusicAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    Log.i("MUSIC", "" + position);
                    // The service switches track first; the adapter then highlights the same
                    // position and redraws.
                    musicService.selectMusic(position);
                    musicAdapter.itemChange(position);
                    musicAdapter.notifyDataSetChanged();
                }
            });
            // Called last, once the listener and adapter exist, because onTrackPrepared uses
            // musicAdapter.
            musicService.initMediaData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is cleared before the reference is dropped, so no callback reaches this
            // fragment afterwards.
            musicService.setMusicPlayListener(null);
            musicService = null;
        }
    }

    /**
     * Owns one AudioRecord at 8000 Hz, mono, 16-bit PCM. resume starts it and schedules task,
     * pause cancels the task and stops recording, and release pauses then frees the recorder,
     * after which the instance cannot record again.
     */
    public static class AudioRecordManager {
        private AudioRecord recorder;
        private PlayMusicService.IAudioRecordDataListener listener;
        /**
         * Stride used to pick samples from each read when building a stamp.
         */
        private int step = 4;
        private ArrayList<short[]> sampleBuffers = new ArrayList<>();
        /**
         * Hand-off list between task runs and the listener, guarded by its own lock.
         */
        private ArrayList<int[]> stampList = new ArrayList<>();
        /**
         * Largest power of two not above the sample count of the latest read.
         */
        private int frameLength = 256;


        public void setListener(PlayMusicService.IAudioRecordDataListener listener) {
            this.listener = listener;
        }

        /**
         * Field initializers run before the constructor body, so task's readBuffer is sized from
         * this value; an error code from getMinBufferSize, which is negative, would make that
         * array allocation throw.
         */
        private int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);


        public AudioRecordManager(int bufferSize) {
            this.bufferSize = bufferSize;
            this.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // E.g. a buffer size of 1024 gives step 8; 128 or less gives 1.
            step = this.bufferSize > 128 ? this.bufferSize / 128 : 1;
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
        }

        public AudioRecordManager() {
            this(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        }

        /**
         * Only logs; the recorder is already created in the constructor.
         */
        public synchronized void init() {
            Log.i("MusicFragment", "Start to init record!");

        }

        public synchronized void release() {
            Log.i("MusicFragment", "Start to release record!");
            // Pausing first cancels the task and stops capture before the recorder is freed.
            pause();
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.release();
            }
        }

        public synchronized void pause() {
            Log.i("MusicFragment", "Start to pause record!");
            // Does nothing unless recording, so repeated pauses are harmless.
            if (recording) {
                recording = false;
                TaskScheduler.getInstance().cancel(task);
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
            }
        }

        public synchronized void resume() {
            Log.i("MusicFragment", "Start to resume record!");
            // startRecording is skipped when the recorder is already capturing.
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                recorder.startRecording();
            }
            recording = true;
            // Hands task to TaskScheduler with 80L and 0L; run itself also checks recording, so a
            // run after pause does nothing.
            TaskScheduler.getInstance().schedule(task, 80L, 0L);
        }

        private boolean recording = false;
        private Runnable task = new Runnable() {
            // Anonymous-class fields are set when task is created, during field initialization,
            // before the constructor body runs.
            short[] readBuffer = new short[bufferSize];
            short[] fftInput = new short[8192];
            ColorUtils.MsGapTimer gap = new ColorUtils.MsGapTimer(80L);

            @Override
            public void run() {

                // Work happens only while recording and when the 80 ms gate lets the tick through.
                if (recording && gap.tryTick()) {
                    int status = recorder.getRecordingState();
                    if (status != AudioRecord.RECORDSTATE_RECORDING) {
                        return;
                    }
                    // Asks for at most bufferSize / 8 shorts. count is how many actually arrived
                    // (0 or an error code below 0 when none did, and then nothing is done), and
                    // frameLength rounds it down to a power of two, so only freshly read samples
                    // are copied into fftInput.
                    int count = recorder.read(readBuffer, 0, bufferSize / 8);
                    if (count <= 0) return;
                    synchronized (sampleBuffers) {
                        sampleBuffers.add(readBuffer);
                    }
                    // E.g. count 100 gives frameLength 64.
                    frameLength = floorPowerOfTwo(count);
                    System.arraycopy(readBuffer, 0, fftInput, 0, frameLength);


                    // Stamp length is ceil(frameLength / step) rounded down to a power of two, as
                    // fft requires; with frameLength 64 and step 10 that is 7, then 4, picking
                    // samples 0, 10, 20 and 30. Because the length never exceeds the ceiling, the
                    // largest index stays below frameLength.
                    int[] stamp = new int[(frameLength + step - 1) / step];
                    stamp = new int[floorPowerOfTwo(stamp.length)];
                    Complex[] fft = new Complex[stamp.length];
                    for (int i = 0; i < fft.length; i++) {
                        fft[i] = new Complex(fftInput[i * step]);
                    }
                    // the transform result is not used; the stamp is taken from the input samples
                    fft(fft);
                    Log.i("MusicFragment", "do FFT stamp");
                    for (int i = 0; i < stamp.length; i++) {
                        stamp[i] = fft[i].roundedRealRoot();
                    }
                    ArrayList<int[]> frames = new ArrayList<>();
                    synchronized (stampList) {
                        stampList.add(stamp);
                        if (stampList.size() == 0) {
                            return;
                        }
                        // Copying under the lock and clearing gives the listener its own list and
                        // leaves stampList empty for the next run; the listener is called outside
                        // the lock.
                        frames = (ArrayList) stampList.clone();
                        stampList.clear();
                    }
                    if (listener != null) {
                        Log.d("MusicFragment", "new record value:     " + frames.toString());
                        listener.onRecordData(frames);
                    }

                    Log.i("MusicFragment", "end stamp");
                }
            }
        };

        /**
         * 快速傅里叶变换
         * compute the FFT of x[], assuming its length is a power of 2
         */
        public static Complex[] fft(Complex[] x) {
            // Recursive radix-2 split into even and odd terms. Each level checks only that n is
            // even, so a length of 6 fails one level down at 3. The task always passes at least
            // one element; an empty array would never reach the n == 1 base case.
            int n = x.length;

            // base case
            if (n == 1) return new Complex[]{x[0]};

            // radix 2 Cooley-Tukey FFT
            if (n % 2 != 0) {
                throw new RuntimeException("n is not a power of 2");
            }

            // fft of even terms
            Complex[] half = new Complex[n / 2];
            for (int k = 0; k < n / 2; k++) {
                half[k] = x[2 * k];
            }
            // The half array is refilled with the odd terms after this call, which is fine because
            // every recursive call returns a new array.
            Complex[] evenFFT = fft(half);

            // fft of odd terms
            for (int k = 0; k < n / 2; k++) {
                half[k] = x[2 * k + 1];
            }
            Complex[] oddFFT = fft(half);

            // combine
            Complex[] result = new Complex[n];
            for (int k = 0; k < n / 2; k++) {
                // The twiddle factor is e^(-2πik/n); for n = 4 and k = 1 that is cos(-π/2) +
                // i·sin(-π/2), i.e. -i.
                double kth = -2 * k * Math.PI / n;
                Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
                // Butterfly: the pair at k and k + n/2 share E[k] and w·O[k], with the sign
                // swapped.
                result[k] = evenFFT[k].add(wk.multiply(oddFFT[k]));
                result[k + n / 2] = evenFFT[k].subtract(wk.multiply(oddFFT[k]));
            }
            return result;
        }

        /**
         * Returns the largest power of two not above len, e.g. 100 gives 64 and 64 gives 64; zero
         * or a negative value gives 0.
         */
        private static int floorPowerOfTwo(int len) {
            int p;
            // The loop stops at the first power of two above len, so shifting right by one steps
            // back to the answer.
            for (p = 1; p <= len; p = p << 1) ;
            return p >> 1;
        }
    }


}
