/*
 * Bound service that plays local MP3 files and turns their audio into mesh light commands.
 * getMusicData builds the track list from MediaStore and must run before the playback methods,
 * which index that list through mCurrIndex. Each track change resets the player, loads the path
 * held in productId, prepares synchronously, starts and notifies the MusicPlayListener, and at a
 * track's end the play mode picks what follows. A Visualizer on the player's session turns FFT
 * captures into pattern commands, and processWave turns waveform bytes into dB values whose
 * average becomes an RGB command, both sent to NewMusicFragment.mDeviceAddress.
 */
package com.braralor.smartmesh.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import com.braralor.smartmesh.ui.fragment.morefunction.NewMusicFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ColorPatternPicker;
import unnamed.ColorUtils;
import unnamed.DbColorConverter;
import unnamed.DeviceBean;
import unnamed.MeshCommands;

/**
 * <pre>
 * des: 音乐播放服务
 * </pre>
 */
public class PlayMusicService extends Service {

    /**
     * 播放器
     */
    private MediaPlayer mediaPlayer;
    /**
     * 获取fft
     */
    private Visualizer visualizer;
    /**
     * 均衡器
     */
    private Equalizer equalizer;
    /**
     * 当前播放的音乐的index
     */
    private int mCurrIndex = 0;
    /**
     * 音乐数据
     */
    private List<DeviceBean> musicDatas;
    /**
     * 监听器
     */
    private MusicPlayListener musicPlayListener = new MusicPlayListener();
    /**
     * 播放模式
     */
    private PlayMusicService.MODE mMode = MODE.LIST_LOOP;
    /**
     * 随机播放过的index
     * <p>
     * 当是随机播放时，list中的值只会加
     * 当大小达到需要播放的数据且大于0时再清除
     */
    private List<Integer> randomIndexList = new ArrayList<>();
    /**
     * 定时器
     */
    private Timer timer = new Timer();

    private LocalBinder binder;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 播放模式
     */
    public enum MODE {
        /**
         * 列表循环
         */
        LIST_LOOP,
        /**
         * 单曲循环
         */
        SINGLE_LOOP,
        /**
         * 随机播放
         */
        RANDOM_LOOP
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Equalizer and Visualizer both attach to the player's audio session id, so the player is
        // built first.
        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        equalizer.setEnabled(true);

        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at one eighth of the maximum rate, which is in millihertz; the flags request
        // FFT data and not waveform data, so only onFftDataCapture is fed by this registration.
        visualizer.setDataCaptureListener(captureListener,
                Visualizer.getMaxCaptureRate() / 8, false, true);

        initListener();
    }


    /**
     * 初始化监听器
     */
    private void initListener() {
        // Looping stays off so each track end reaches the completion listener, which picks the
        // next track by mMode; single-track repeat reloads the same index there instead of using
        // built-in looping.
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                switch (mMode) {
                    case LIST_LOOP: {
                        nextMusic();
                        break;
                    }
                    case SINGLE_LOOP:
                        singleMusic();
                        break;
                    case RANDOM_LOOP:
                        randomNextMusic();
                        break;
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (visualizer != null)
                    visualizer.setEnabled(true);
            }
        });
    }

    /**
     * 随机选一首播放
     */
    private void randomNextMusic() {
        int pick;
        // Once every index is in the history, the history is cleared and a new round starts.
        if (musicDatas.size() <= 0) {
            return;
        } else if (randomIndexList.size() >= musicDatas.size()) {
            randomIndexList.clear();
        }

        // Draws until it finds an index not in the history; one exists because the history is
        // cleared once it is as large as the list and never holds an index twice. With 3 tracks
        // and history [0, 2], only 1 can come out.
        while (true) {
            pick = (int) (Math.random() * musicDatas.size());
            if (!randomIndexList.contains(pick)) {
                mCurrIndex = pick;
                break;
            }
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicDatas.get(mCurrIndex).getProductId());
            prepareMediaPlayer();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reported after prepare and start, so getDuration is the new track's length; the pick
        // joins the history only after loading.
        musicPlayListener.onTrackChanged(mCurrIndex, mediaPlayer.getDuration());
        randomIndexList.add(pick);
    }

    /**
     * 重复播放当前歌曲
     */
    private void singleMusic() {
        // Reloads the current index from the start; no onTrackChanged is sent because the track
        // stays the same.
        if (musicDatas == null || musicDatas.size() == 0) {
            return;
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicDatas.get(mCurrIndex).getProductId());
            prepareMediaPlayer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取媒体数据
     */
    public void initMediaData() {
        try {
            // Unlike selectMusic, this reloads the current index even when it has not changed, and
            // it does nothing for an empty list.
            if (musicDatas.size() > 0) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicDatas.get(mCurrIndex).getProductId());
                prepareMediaPlayer();
                if (visualizer != null)
                    visualizer.setEnabled(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计时器
     */
    private void startTimeCount() {
        // Fires at once and then every 1000 ms on the Timer's own thread, so onProgress arrives
        // off the main thread, and only while the player is playing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    musicPlayListener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            }
        }, 0, 1000);
    }

    /**
     * 獲取系統的音樂集合
     */
    public List<DeviceBean> getMusicData() {
        // Size limit in bytes: files of 800000 bytes or less are skipped.
        int minFileSize = 800000;
        List<DeviceBean> musicList = new ArrayList<>();
        // No projection or selection, so every audio row is read; IS_MUSIC is passed as the sort
        // order.
        Cursor cursor = getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                        null, MediaStore.Audio.Media.IS_MUSIC);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DeviceBean fields carry track data: name holds the display name, devId the
                // artist, productId the file path that playback loads, type the duration and
                // createTime the file size.
                DeviceBean musicInfoBean = new DeviceBean();
                // 文件名称
                musicInfoBean.setName(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                // 歌手
                musicInfoBean.setDevId(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                // 路径
                musicInfoBean.setProductId(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                // 时长
                musicInfoBean.setType(cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                //文件大小
                musicInfoBean.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

                //筛选掉比较小的文件
                if (musicInfoBean.getCreateTime() > minFileSize) {
                    //过滤掉非MP3格式的“音乐”
                    if (musicInfoBean.getName() != null && musicInfoBean.getName().endsWith(".mp3")) {
                        //处理歌名和歌手信息
                        if (musicInfoBean.getDevId() == null || musicInfoBean.getDevId().equals(MediaStore.UNKNOWN_STRING)) {
                            //如果歌手信息为未知，按 歌手-歌名 拆分文件名
                            if (musicInfoBean.getName().contains("-")) {
                                // Unknown artist and a dash: the part before the first dash
                                // becomes the artist and the next part the title, so "Artist -
                                // Song.mp3" gives artist "Artist" and title "Song.mp3"; parts
                                // after a second dash are dropped.
                                String[] array = musicInfoBean.getName().split("-");
                                musicInfoBean.setDevId(array[0].trim());
                                musicInfoBean.setName(array[1].trim());
                            } else if (musicInfoBean.getName().contains("_")) {
                                String[] array = musicInfoBean.getName().split("_");
                                for (int i = 0; i < array.length; i++) {
                                    if (array[i].equals(musicInfoBean.getDevId())) {
                                        if (i == 0) {
                                            musicInfoBean.setName(array[1]);
                                        } else if (i == 1) {
                                            musicInfoBean.setName(array[0]);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (musicInfoBean.getName().contains("-")) {
                                //如果小部分文件名 含有 - 分隔
                                String[] array = musicInfoBean.getName().split("-");
                                // With a known artist, whichever side of the first dash is not the
                                // artist is kept: for artist "Artist", "Artist - Song.mp3" gives
                                // "Song.mp3" and "Song - Artist.mp3" gives "Song".
                                if (array[0].trim().equals(musicInfoBean.getDevId())) {
                                    musicInfoBean.setName(array[1].trim());
                                } else {
                                    musicInfoBean.setName(array[0].trim());
                                }
                            } else if (musicInfoBean.getName().contains("_")) {
                                //如果小部分文件名 含有 _ 分隔
                                String[] array = musicInfoBean.getName().split("_");
                                for (int i = 0; i < array.length; i++) {
                                    if (array[i].equals(musicInfoBean.getDevId())) {
                                        if (i == 0) {
                                            musicInfoBean.setName(array[1]);
                                        } else if (i == 1) {
                                            musicInfoBean.setName(array[0]);
                                        }
                                    }
                                }
                            }
                        }
                        if (musicInfoBean.getName().contains(".mp3")) {
                            musicInfoBean.setName(musicInfoBean.getName().replace(".mp3", "").trim());
                        }
                        musicList.add(musicInfoBean);
                    }
                }
            }
            cursor.close();
        }
        // The list is replaced but mCurrIndex is kept, so it refers to the new list; an index past
        // the new list's end goes back to the first track.
        musicDatas = musicList;
        if (mCurrIndex >= musicList.size()) mCurrIndex = 0;
        return musicList;
    }


    /**
     * 获取当前向播放音乐的Index
     *
     * @return 当前播放音乐的Index
     */
    public int getCurrentIndex() {
        return mCurrIndex;
    }

    /**
     * 是否正在播放音乐
     *
     * @return true 正在播放 FALSE 停止播放
     */
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * 获取音乐当前播放的位置
     *
     * @return 当前播放的位置
     */
    public int progress() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 获取当前播放的音乐的总时长
     *
     * @return 当前播放的音乐总时长
     */
    public int duration() {
        return mediaPlayer.getDuration();
    }

    /**
     * 获取音乐列表中的音乐数量
     *
     * @return 音乐数量
     */
    public int getMusicCount() {
        return musicDatas.size();
    }

    /**
     * 获取指定index的音乐信息
     *
     * @param index 音乐index
     * @return 音乐信息
     */
    public DeviceBean getMusicInfo(int index) {
        return musicDatas.get(index);
    }

    /**
     * 选择音乐
     *
     * @param index 选择音乐的index
     */
    public void selectMusic(int index) {
        // Choosing the current index returns without reloading, so the playing track is not
        // restarted; other indexes must lie in 0 to getMusicCount() - 1. Only onTrackPrepared is
        // sent, not onTrackChanged.
        if (mCurrIndex == index) {
            return;
        }
        mCurrIndex = index;

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicDatas.get(mCurrIndex).getProductId());
            prepareMediaPlayer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放上个音乐
     *
     * @return 上个音乐的Index
     */
    public int lastMusic() {
        // Returns -1 for an empty list; in random mode it plays a random unplayed track rather
        // than the previous one.
        if (musicDatas.size() <= 0) {
            return -1;
        } else if (mMode == MODE.RANDOM_LOOP) {
            randomNextMusic();
        } else {
            try {
                mediaPlayer.reset();
                // Steps back with wrap-around inside the get call: with 5 tracks, index 3 goes to
                // 2 and index 0 goes to 4.
                mediaPlayer.setDataSource(
                        musicDatas.get(mCurrIndex == 0 ? mCurrIndex = musicDatas.size() - 1 : --mCurrIndex)
                                .getProductId());
                prepareMediaPlayer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            musicPlayListener.onTrackChanged(mCurrIndex, mediaPlayer.getDuration());
        }
        return mCurrIndex;
    }

    /**
     * 播放下一首音频
     *
     * @return 播放的音乐的Index
     */
    public int nextMusic() {
        if (musicDatas.size() <= 0) {
            return -1;
        } else if (mMode == MODE.RANDOM_LOOP) {
            randomNextMusic();
        } else {
            try {
                mediaPlayer.reset();
                // Steps forward with wrap-around: with 5 tracks, index 2 goes to 3 and index 4
                // goes back to 0.
                mediaPlayer.setDataSource(
                        musicDatas.get(mCurrIndex == musicDatas.size() - 1 ? mCurrIndex = 0 : ++mCurrIndex)
                                .getProductId());
                prepareMediaPlayer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            musicPlayListener.onTrackChanged(mCurrIndex, mediaPlayer.getDuration());
        }
        return mCurrIndex;
    }

    /**
     * 准备mediaPlayer
     */
    private void prepareMediaPlayer() throws IOException {
        // Callers reset the player and set its data source first. prepare blocks the calling
        // thread until the file is ready, then playback starts, listeners get title and artist,
        // and the progress timer is scheduled; an IOException goes to the caller.
        if (musicDatas.size() > 0) {
            Log.i("RingProgress", "prepareMediaPlayer");
            mediaPlayer.prepare();
            mediaPlayer.start();
            musicPlayListener.onTrackPrepared(musicDatas.get(
                    mCurrIndex).getName(), musicDatas.get(mCurrIndex).getDevId(), mCurrIndex);
            startTimeCount();
        }
    }

    /**
     * 暂停播放音乐
     */
    public void pause() {
        // Disabling the visualizer while paused stops capture callbacks, so no light commands are
        // sent until start enables it again.
        if (visualizer != null)
            visualizer.setEnabled(false);
        mediaPlayer.pause();
        musicPlayListener.onPause();
    }

    /**
     * 开始播放音乐
     */
    public void start() {
        if (visualizer != null)
            visualizer.setEnabled(true);
        mediaPlayer.start();
        musicPlayListener.onStart();
    }

    /**
     * 停止播放音乐，会重置到第一首
     */
    public void stop() {
        // The index is reset and the progress timer cancelled before the service stops itself. A
        // fresh timer takes its place for a client that plays on while still bound.
        mCurrIndex = 0;
        mediaPlayer.stop();
        timer.cancel();
        timer = new Timer();
        stopSelf();
    }

    /**
     * 设置播放模式
     */
    public void setPlayMode(PlayMusicService.MODE mode) {
        mMode = mode;

        // Entering random mode starts a fresh history seeded with the current index, so the
        // playing track is not picked again in the first round; other modes leave the history
        // untouched.
        if (mMode == MODE.RANDOM_LOOP) {
            randomIndexList.clear();
            randomIndexList.add(mCurrIndex);

        }

    }

    /**
     * 获取播放模式
     */
    public int getPlayMode() {
        switch (mMode) {
            case LIST_LOOP:
                return 0;
            case SINGLE_LOOP:
                return 1;
            case RANDOM_LOOP:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 设置监听
     */
    public void setMusicPlayListener(MusicPlayListener musicPlayListener) {
        // A null listener is replaced by a no-op MusicPlayListener, so the service calls it
        // without null checks.
        if (musicPlayListener == null) {
            this.musicPlayListener = new MusicPlayListener();
        } else {
            this.musicPlayListener = musicPlayListener;
        }
    }



    public void setProgress(int progress) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(progress);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer first stops further progress tasks before the player is released;
        // visualizer is set to null so the null checks in start, pause and the prepared listener
        // skip it.
        timer.cancel();
        equalizer.release();
        visualizer.setEnabled(false);
        visualizer.release();
        visualizer = null;
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Waveform frames pass to processWave only when gapTimer.tryTick() returns true; every FFT
     * frame is handled.
     */
    Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        ColorUtils.MsGapTimer gapTimer = new ColorUtils.MsGapTimer(80);

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            if (gapTimer.tryTick()) {
                processWave(bytes);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // The cap to 100 leaves -1 untouched, and -1 sends nothing. Otherwise the capped value
            // picks a pattern, is written into its byte 6 and is sent to the device address held
            // by NewMusicFragment.
            int checksum = ColorPatternPicker.checksumOf(fft);
            if (checksum > 100)
                checksum = 100;
            if (checksum == -1)
                return;
            byte[] colorPattern = ColorPatternPicker.pickPattern(checksum);
            colorPattern[6] = (byte) checksum;
            MeshCommands.sendDefaultCommand(NewMusicFragment.mDeviceAddress, colorPattern);
        }

        private float[] buffer = null;

        void processWave(byte[] wave) {
            final int count = wave.length;
            // Step between samples: 1 for up to 256 bytes, otherwise count / 256, so 1024 bytes
            // give a step of 4.
            final int sampleStep = count > 256 ? count / 256 : 1;
            // The buffer is kept between calls and only grown, four floats per wave byte; slots
            // skipped by the step keep whatever earlier calls wrote.
            if (buffer == null || buffer.length < wave.length * 4) {
                buffer = new float[wave.length * 4];
            }
            // One value per ten wave bytes, built from wave[x*10] and wave[x*10+1]: 1024 bytes
            // give 102 values, and with step 4 only every fourth is set while the rest stay 0.
            final int[] values = new int[wave.length / 10];
            for (int x = 0; x < values.length; x += sampleStep) {
                // Each sample takes four floats, a start and an end point sharing the x 10 * (x *
                // 4); y runs from 10 to 10 - (2v - 10), so v = 13 ends at -6.
                buffer[x * 4] = 10 * (x * 4);
                buffer[x * 4 + 2] = buffer[x * 4];

                // Power of the byte pair in decibels: bytes 3 and 4 give 10 * log10(25) ≈ 13.98,
                // truncated to 13; two zero bytes give -Infinity, which the int cast turns into
                // Integer.MIN_VALUE.
                int v = (int) (10 * Math.log10(wave[x * 10] * wave[x * 10] + wave[x * 10 + 1] * wave[x * 10 + 1]));
                values[x] = v;

                buffer[x * 4 + 1] = 10;
                buffer[x * 4 + 3] = 10 - (v * 2 - 10);
            }
            if (musicFFTListener != null)
                musicFFTListener.onFftData(buffer, values);
        }
    };

    private IMusicFFTListener musicFFTListener = new IMusicFFTListener() {

        private DbColorConverter converter = new DbColorConverter();

        private int count = 0;
        private long lastLogTime = 0L;

        @Override
        public void onFftData(float[] fft, int[] values) {
            double sum = 0;
            for (int v : values)
                sum += v;
            // An empty values array gives 0/0, which is NaN for a double.
            double avg = sum / values.length;
            // The mean includes the zeros left at skipped indexes, so with step 4 it is about a
            // quarter of the mean of the set values. A color with every channel 0 sends no
            // command.
            ColorUtils.HsvColor color = converter.toColor(avg);
            if (color.red() != 0 || color.green() != 0 || color.blue() != 0)
                MeshCommands.sendRgbTempCommand(
                        NewMusicFragment.mDeviceAddress,
                        (byte) 0xE2, color);

            Log.i("MusicService", "DB -> RGB: " + avg + " -> " + color);
            // lastLogTime starts at 0, so the first call logs at once; after that the call tally
            // is logged and reset once more than 1000 ms have passed.
            count++;

            long now = System.currentTimeMillis();
            long elapsed = now - lastLogTime;
            if (elapsed > 1000) {
                Log.i("MUSIC", "count:" + count + ", time:" + elapsed);
                count = 0;
                lastLogTime = now;
            }
        }
    };


    /**
     * Base class with empty callbacks: subclasses override only what they need, and a plain
     * instance serves as the no-op default.
     */
    public static class MusicPlayListener {

        /**
         * 播放
         */
        public void onStart() {
        }

        /**
         * 暂停
         */
        public void onPause() {
        }

        /**
         * 播放进度
         */
        public void onProgress(int progress, int duration) {
        }

        /**
         * 准备完成
         */
        public void onTrackPrepared(String title, String artist, int index) {
        }

        /**
         * 切换音乐
         */
        public void onTrackChanged(int index, int duration) {
        }

    }

    public interface IMusicFFTListener {
        void onFftData(float[] fft, int[] values);
    }

    public interface IAudioRecordDataListener {
        void onRecordData(ArrayList<int[]> data);
    }

    /**
     * Returns the service object itself, so a client bound in the same process calls its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public PlayMusicService getService() {
            return PlayMusicService.this;
        }
    }
}
