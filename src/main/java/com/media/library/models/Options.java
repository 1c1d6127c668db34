/*
 * Holds the media library's user settings as one mutable, Serializable object: player and media
 * bar behaviour, FTP cache folders, credentials for FTP, SMB and two remote services, streaming,
 * tag reading and a large block of torrent options, each starting from a field default. Callers
 * read values through getters and change them one at a time through setters, or overwrite almost
 * all of them at once with load, which copies from another Options. Most accessors only return or
 * store a field. The exceptions are isShowCovers, which also depends on readTags; setCacheFolder,
 * which picks a display name and a filesystem path together and normalises both; and
 * setSecretMega, which also raises needSaveMega. No setter checks ranges, so each value read back
 * is exactly the one last stored.
 */
package com.media.library.models;

import android.os.Environment;

import app.task.FileUtils;


import java.io.Serializable;

/**
 * Plain settings holder with no behaviour beyond accessors, load and the cache-folder logic. Every
 * field is instance state, so separate Options objects never share values unless load or a setter
 * hands over a reference such as site or numbersMega.
 */
public class Options implements  Serializable{
    /**
     * Because this value is fixed at 1L, Java serialization treats every shape of the class as
     * compatible. If an instance is restored that way, field initializers are not run (the
     * superclass is Object), so a field missing from an older stream comes back as false, 0 or
     * null rather than the default written here. trueVersionUID, by contrast, is an ordinary
     * serialized field: a restored object carries the stored number, while a new one starts at 19.
     */
    private static final long serialVersionUID = 1L;

    // Версия класса Options
    private int trueVersionUID = 19;

    /**
     * Starts as a Site built from the label "Internal SD Card" and the string
     * "storage/emulated/0". setSite and load replace the reference without copying it, and getSite
     * returns that same reference, so whoever supplied the Site shares it with this object.
     */
    private Site site = new Site("Internal SD Card","storage/emulated/0");

    // ----------------------- Видео, плеер ------------------------------------------

    // Видеоплеер: нужно ли включать лампочку
    private boolean cameraLed = false;

    // Разрешить отключение экрана
    private boolean offScreen = true;

    // Включен ли визуализатор
    private boolean visualizer = true;

    /**
     * These three flags are independent booleans. Nothing in this class stops more than one of
     * them from being true at once, and load copies each one separately.
     */
    private boolean onlyWithSound = false;
    private boolean onlyWithVideo = false;
    private boolean onlyWithoutVideo = false;

    // Автоматическое воспроизведение
    private boolean autoPlay = false;

    // ----------------------- Медиабар ------------------------------------------

    private boolean playInstantly = false;

    // Способ управления медиабаром
    private int mediabarBehavior = 0;

    // сокрытие медиабара после проигрывания всех воспроизводимых треков
    private boolean mediabarHideAtEnd = true;

    /**
     * Plain flag, off by default, stored and copied by load like the other media bar options.
     */
    private boolean showNums = false;

    // Загрузка обложек файлов. Если чтение тегов не используется, то будет не загружена ни одна обложка
    private boolean showCovers = true;


    // ---------- FTP-клиент, место хранения кэша и параметры для него ----------

    private String loginFtp = "";
    /**
     * Pairs with loginFtp. Both default to an empty string rather than null, so getters return a
     * non-null value until a setter stores null.
     */
    private String pasFtp = "";

    // Максимальный размер кэша
    private int sizeCache = 10000;
    // Предельное количество записей в кэше
    private int numCache = 1000;
    // Максимальный размер кэшируемого файла
    private int maxSize = 1600;
    // Наличие кэша
    private boolean saveToCache = true;


    // Сохранение файла напрямую в папку с музыкой
    private boolean saveToMusicFolder = false;

    // Удаление временных файлов
    private boolean deleteTempFiles = false;

    // Доп. функции поддержки работы с ftp
    private boolean ftpSupportMode = true;

    /**
     * Plain flag, on by default. load copies it, and no other method in this class reads it.
     */
    private boolean toCurrent = true;

    // Папка хранения всего в целом со внешней папки привязки (имя)
    private String cacheFolder = "Internal SD Card/MediaLibrary";

    // Папка хранения всего в целом со внешней папки привязки (путь)
    private String cacheFolderPath
            = Environment.getExternalStorageDirectory().getPath() + "/MediaLibrary";

  // Каталоги
    private String musicDir = "Музыка";
    /**
     * Like musicDir above, these defaults are bare folder names with no slashes.
     */
    private String klipDir = "Клипы";
    private String picDir = "jpg";

    /**
     * The second set of directory strings uses defaults wrapped in a leading and a trailing slash,
     * unlike the bare names above. The setters store whatever string they receive without adding
     * or removing slashes, and load copies all six separately, so each keeps the shape its caller
     * gave it.
     */
    private String musicDir2 = "/Music/";
    private String klipDir2 = "/Клипы/";
    private String picDir2 = "/jpg/";

    // ---------------------- Поддержка Mega ---------------------------------

    // Логин для Mega.NZ
    private String loginMega = "";
    // Пароль для Mega.NZ
    private String passMega = "";
    // Включение или нет
    private boolean activeMega = false;
    // Секретный ключ
    private String secretMega = null;
    /**
     * Stays null until setNumbersMega is called, so getNumbersMega can return null on a fresh
     * object. The array itself is stored and returned, not a copy: a caller that changes an
     * element changes this object's value too, and after load both objects hold the same array.
     */
    private int[] numbersMega = null;
    // Нужно ли сохранить
    private boolean needSaveMega = false;

    // ---------------------- Поддержка LastFM ---------------------------------

    // Логин для LastFM
    private String loginLast = "";
    // Пароль для LastFM
    private String passLast = "";
    // Секретный ключ
    private String secretLast = "";
    // Включение или нет
    private boolean activeLast = false;

    // ---------------------- Поддержка медиа ---------------------------------

    private boolean forcedStreaming = true;
    // Минимальный размер файла для стриминга
    private int streamMinFileSize = 400;
    // The local server (127.0.0.1) remote media streams through into the cache
    private int streamPort = 8081;

    // ---------------------- При использовании протокола SMB -------------------------------

    // Учетные данные для ссылок протокола smb://
    private String loginSMB = "";
    /**
     * Pairs with loginSMB and domainSmb. All three default to an empty string and are stored as
     * given.
     */
    private String passSMB = "";
    /**
     * setDomainSmb stores its argument here unchanged, although that parameter is named
     * lastDomainSmb.
     */
    private String domainSmb = "";

    // ------------------- Поддержка тегов -----------------------------------------

    // Чтение тегов (true - чтение осуществляется, false - нет)
    private boolean readTags = true;

    // Добавлять ли композиции в плейлист
    private boolean addToPlaylist = false;

    // ---------------------- Фильм закончился --------------------------------------

    // Проверка на то, что фильм закончился
    private boolean checkFilm = true;

    // Время в минутах
    private int checkFilmMinutes = 15;


    // ---------------------- Продолжить с того же места? --------------------------------------

    // Запоминать текущие позиции файлов
    private boolean savePosition = false;

    // Время сохранения позиции
    private int savePositionMinutes = 15;

    // ---------------------- Тип музыкального проигрывателя --------------------------------------

    private int typePlayer = 2;

    // ---------------------- Нормализация плеера --------------------------------------

    private boolean normalization = false;

    // ---------------------- Перемотка --------------------------------------

    // Перемотка вперед
    private int forwardMillis = 10000;
    // Перемотка назад
    private int rewindMillis = 10000;

    // ---------------------- Выход по нажатии назад ----------------------------

    private boolean backExit = false;

    // ---------------------- Поддержка проигрывания кусков ---------------------------

    private boolean cutFile = true;
    /**
     * Default size 200 used together with the cutFile flag above, which is on by default. The
     * class keeps the two independently, and setCutFileSize accepts any int.
     */
    private int cutFileSize = 200;

    // ---------------------- Поддержка сборки кусков -------------------------------

    private boolean joinChunks = false;

    // ---------------------- Поддержка проверки размера ---------------------

    private boolean checkSize = true;

    // ---------------------- Показ оставшегося времени ---------------------

    private boolean showTimeLeft = true;

    // ---------------------- Простое сокрытие или отключение медиа-бар --------------------------------------

    private boolean backHideMedia = false;

    // ----------------- Время закачки торрента -----------------

    private int torrentWaitingTime = 30;

    // Бесконечное время закачки торрента
    private boolean torrentInfinityWait = false;

    // Раздача торрентов
    private boolean distributeTorrents = false;

    // Останавливать предыдущие торренты или нет
    private boolean pauseTorrents = true;

    // Автоматически регулировать скорость
    private boolean torrentAutoSpeedLimit = false;

    // Ограничения скорости загрузки и отдачи
    private int torrentDownloadLimit = 0;
    /**
     * Defaults to 0 like torrentDownloadLimit. Both are stored with no range check, and load
     * copies them separately from torrentAutoSpeedLimit.
     */
    private int torrentUploadLimit = 0;

    // Удаление закачанных торрент файлов
    private boolean autoDeleteTorrents = true;
    /**
     * Default 5, stored next to autoDeleteTorrents. Nothing here relates the two;
     * setMaxShareTorrents stores any int.
     */
    private int maxShareTorrents = 5;

    // Не закрывать ядро после закрытия торрент-окна
    private boolean torrentNotClose = false;

    // Удаление файлов для освобождения места во внутренней папке
    private boolean toFreeSpace = false;

    // Автоматическое включение или выключение видео
    private boolean autoVideoMode = false;

    // Всегда открывать диалог
    private boolean openTorrentDialog = false;

    // Максимальное число коннектов на торрент
    private int torrentConnectionsLimit = 100;

    // Сохранять раздачи
    private boolean saveDistributions = true;

    // Проверка данных торрента
    private boolean torrentCheckData = true;

    // Восстанавливать торренты в режиме раздачи
    private boolean torrentRestoreInUpload = true;

    // Удаленное управление
    private boolean remoteControl = false;

    // Сквозной пропуск звука
    private boolean audioPassthrough = false;

    // Объемный звук
    private boolean spatialAudio = true;

    // Работа через OpenSLES
    private boolean openSlEs = false;

    // --- Синхронное воспроизведение ---

    private boolean syncPlay = false;

    private int syncPlayDelay = 300; // Задержка синхронного воспроизведения

    // Анонимный режим
    private boolean torrentAnonymMode = false;

    // Шифрование включено или выключено
    private boolean torrentEncryptionOn = false;

    // Разрешить использование прокси
    private boolean torrentProxyEnable = false;

    // Прокси-тип
    private int torrentProxyType = 0;

    // Сам адрес
    private String torrentProxyAddress = "";

    // Порт
    private int torrentProxyPort = 0;

    // Для авторизации пользователя
    private String torrentProxyLogin = "";
    /**
     * Pairs with torrentProxyLogin. Both default to an empty string and sit alongside the proxy
     * enable flag, type, address and port. This class copies and returns them but never combines
     * them.
     */
    private String torrentProxyPass = "";

    // Отключить исходящие подключения
    private boolean torrentDisableOut = false;

    // Разрешить использование Invisible Internet Project for privacy
    private boolean torrentAllowI2p = false;

    // Удалять данные с кэша после использования
    private boolean torrentDeleteCache = true;

    // Максимальный размер кэша торрентов
    private int torrentMaxCache = 30;

    // Использование торрент-плейлистов
    private boolean useTorrentPlaylists = false;

    // Частота обновления торрент-плейлистов
    private int torrentPlaylistsUpdateFreq = 10;

    // Использовать прокси для всех подключений (а не только трекеров)
    private boolean torrentProxyForPeers = true;

    // Список истории
    private boolean historyEnabled = true;

    // Размер списка истории в процентах
    private int historyPercent = 50;

    // Субтитры
    private boolean subtitlesEnabled = false;

    /**
     * Plain flag, off by default.
     */
    private boolean useEditableTorrents = false;

    // Включение авто-порта, назначение порта
    private boolean torrentsAutoPort = true;
    /**
     * This manual port is kept even while torrentsAutoPort is true. The class stores both and
     * never chooses between them, so a reader must check the auto flag to know which one applies.
     */
    private int torrentsPortManual = 4000;

    // Предзагрузка файлов
    private boolean preloadFiles = false;

    // Количество предзагружаемых файлов
    private int preloadCount = 10;

    // Добавлять похожие торренты
    private boolean addSimilarTorrents = true;

    // Анимация праздника
    private boolean snow = true;

    // Функция отключения интернета
    private boolean torrentDisableInternet = false;

    // Поддержка черных списков
    private boolean torrentEnableBlockLists = false;

    // Растягивание экрана (видео)
    private boolean stretchVideo = false;

    // Программное декодирование
    private boolean useSoftwareCodecs = true;

    // Шторка медиабара
    private boolean showCurtain = true;

    // Режим дерева для торрентов
    private boolean torrentAsTree = false;

    // Режим производительности
    private boolean torrentPerfomanceMode = false;

    // Перенаправление HTTPS
    private boolean torrentHttpsRedirection = true;

    // Веб-сервер
    private boolean useTorrentWebserver = false;


    /**
     * Works like torrentsAutoPort: the flag and the manual port below are stored side by side, and
     * this class never uses either one to override the other.
     */
    private boolean torrentsWebserverAutoPort = true;
    /**
     * Default 2020. setTorrentsWebserverPortManual stores any int with no port-range check.
     */
    private int torrentsWebserverPortManual = 2020;

    /**
     * Plain flag, on by default, copied by load.
     */
    private boolean disconnectFromTorrent = true;

    // Разрешение нескольких подключений с одного IP
    private boolean torrentAllowMultipleIp = false;

    // Подключаться ко всем трекерам
    private boolean connectToAllTrackers = false;

    /**
     * Does nothing itself; every default comes from the field initializers. cacheFolderPath calls
     * Environment.getExternalStorageDirectory during construction, so a new instance holds the
     * external storage path of the device it was created on, followed by "/MediaLibrary".
     */
    public Options() {
    }

    /**
     * The display name changes only together with cacheFolderPath, through setCacheFolder or load.
     * Read the two as a pair: there is no separate setter that could change one without the other.
     */
    public String getCacheFolder() {
        return cacheFolder;
    }

    /**
     * On a new object this is the external storage path plus "/MediaLibrary". After setCacheFolder
     * it is whichever path that method chose, with any "//" collapsed to "/".
     */
    public String getCacheFolderPath() {
        return cacheFolderPath;
    }

    public int getCheckFilmMinutes() {
        return checkFilmMinutes;
    }

    public int getCutFileSize() {
        return cutFileSize;
    }

    public String getDomainSmb() {
        return domainSmb;
    }

    public int getForwardMillis() {
        return forwardMillis;
    }

    public int getHistoryPercent() {
        return historyPercent;
    }

    public String getKlipDir() {
        return klipDir;
    }

    public String getKlipDir2() {
        return klipDir2;
    }

    public String getLoginFtp() {
        return loginFtp;
    }

    public String getLoginLast() {
        return loginLast;
    }

    public String getLoginMega() {
        return loginMega;
    }

    public String getLoginSMB() {
        return loginSMB;
    }

    public int getMaxShareTorrents() {
        return maxShareTorrents;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMediabarBehavior() {
        return mediabarBehavior;
    }

    public String getMusicDir() {
        return musicDir;
    }

    public String getMusicDir2() {
        return musicDir2;
    }

    public int getNumCache() {
        return numCache;
    }

    /**
     * Returns the stored array itself, or null if nothing has been set. Writing to its elements
     * changes this object's settings directly.
     */
    public int[] getNumbersMega() {
        return numbersMega;
    }

    public String getPasFtp() {
        return pasFtp;
    }

    public String getPassLast() {
        return passLast;
    }

    public String getPassMega() {
        return passMega;
    }

    public String getPassSMB() {
        return passSMB;
    }

    public String getPicDir() {
        return picDir;
    }

    public String getPicDir2() {
        return picDir2;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    public int getRewindMillis() {
        return rewindMillis;
    }

    public int getSavePositionMinutes() {
        return savePositionMinutes;
    }

    public String getSecretLast() {
        return secretLast;
    }

    public String getSecretMega() {
        return secretMega;
    }

    /**
     * Returns the stored reference, which is the default Site unless setSite or load replaced it.
     * It can be null if setSite received null.
     */
    public Site getSite() {
        return site;
    }

    public int getSizeCache() {
        return sizeCache;
    }

    public int getStreamMinFileSize() {
        return streamMinFileSize;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public int getSyncPlayDelay() {
        return syncPlayDelay;
    }

    public int getTorrentConnectionsLimit() {
        return torrentConnectionsLimit;
    }

    public int getTorrentDownloadLimit() {
        return torrentDownloadLimit;
    }

    public int getTorrentMaxCache() {
        return torrentMaxCache;
    }

    public int getTorrentPlaylistsUpdateFreq() {
        return torrentPlaylistsUpdateFreq;
    }

    public String getTorrentProxyAddress() {
        return torrentProxyAddress;
    }

    public String getTorrentProxyLogin() {
        return torrentProxyLogin;
    }

    public String getTorrentProxyPass() {
        return torrentProxyPass;
    }

    public int getTorrentProxyPort() {
        return torrentProxyPort;
    }

    public int getTorrentProxyType() {
        return torrentProxyType;
    }

    public int getTorrentUploadLimit() {
        return torrentUploadLimit;
    }

    public int getTorrentWaitingTime() {
        return torrentWaitingTime;
    }

    public int getTorrentsPortManual() {
        return torrentsPortManual;
    }

    public int getTorrentsWebserverPortManual() {
        return torrentsWebserverPortManual;
    }

    /**
     * Only setTrueVersionUID changes this value; load leaves it alone. An object keeps its own
     * number even after taking on every other setting from another Options.
     */
    public int getTrueVersionUID() {
        return trueVersionUID;
    }

    public int getTypePlayer() {
        return typePlayer;
    }

    public boolean isActiveLast() {
        return activeLast;
    }

    public boolean isActiveMega() {
        return activeMega;
    }

    public boolean isAddSimilarTorrents() {
        return addSimilarTorrents;
    }

    public boolean isAddToPlaylist() {
        return addToPlaylist;
    }

    public boolean isAudioPassthrough() {
        return audioPassthrough;
    }

    public boolean isAutoDeleteTorrents() {
        return autoDeleteTorrents;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAutoVideoMode() {
        return autoVideoMode;
    }

    public boolean isBackExit() {
        return backExit;
    }

    public boolean isBackHideMedia() {
        return backHideMedia;
    }

    public boolean isCameraLed() {
        return cameraLed;
    }

    public boolean isCheckFilm() {
        return checkFilm;
    }

    public boolean isCheckSize() {
        return checkSize;
    }

    public boolean isConnectToAllTrackers() {
        return connectToAllTrackers;
    }

    public boolean isCutFile() {
        return cutFile;
    }

    public boolean isDeleteTempFiles() {
        return deleteTempFiles;
    }

    public boolean isDisconnectFromTorrent() {
        return disconnectFromTorrent;
    }

    public boolean isDistributeTorrents() {
        return distributeTorrents;
    }

    public boolean isForcedStreaming() {
        return forcedStreaming;
    }

    public boolean isFtpSupportMode() {
        return ftpSupportMode;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public boolean isJoinChunks() {
        return joinChunks;
    }

    public boolean isMediabarHideAtEnd() {
        return mediabarHideAtEnd;
    }

    /**
     * Becomes true on any call to setSecretMega and stays true until setNeedSaveMega(false). load
     * never copies it.
     */
    public boolean isNeedSaveMega() {
        return needSaveMega;
    }

    public boolean isNormalization() {
        return normalization;
    }

    public boolean isOffScreen() {
        return offScreen;
    }

    public boolean isOnlyWithSound() {
        return onlyWithSound;
    }

    public boolean isOnlyWithVideo() {
        return onlyWithVideo;
    }

    public boolean isOnlyWithoutVideo() {
        return onlyWithoutVideo;
    }

    public boolean isOpenSlEs() {
        return openSlEs;
    }

    public boolean isOpenTorrentDialog() {
        return openTorrentDialog;
    }

    public boolean isPauseTorrents() {
        return pauseTorrents;
    }

    public boolean isPlayInstantly() {
        return playInstantly;
    }

    public boolean isPreloadFiles() {
        return preloadFiles;
    }

    public boolean isReadTags() {
        return readTags;
    }

    public boolean isRemoteControl() {
        return remoteControl;
    }

    public boolean isSaveDistributions() {
        return saveDistributions;
    }

    public boolean isSavePosition() {
        return savePosition;
    }

    public boolean isSaveToCache() {
        return saveToCache;
    }

    public boolean isSaveToMusicFolder() {
        return saveToMusicFolder;
    }

    /**
     * The result combines two stored flags. With readTags false and showCovers true, it returns
     * false, and calling setShowCovers(true) does not change that. It returns true only when both
     * flags are true.
     */
    public boolean isShowCovers() {
        return readTags && showCovers;
    }

    public boolean isShowCurtain() {
        return showCurtain;
    }

    public boolean isShowNums() {
        return showNums;
    }

    public boolean isShowTimeLeft() {
        return showTimeLeft;
    }

    public boolean isSnow() {
        return snow;
    }

    public boolean isSpatialAudio() {
        return spatialAudio;
    }

    public boolean isStretchVideo() {
        return stretchVideo;
    }

    public boolean isSubtitlesEnabled() {
        return subtitlesEnabled;
    }

    public boolean isSyncPlay() {
        return syncPlay;
    }

    public boolean isToCurrent() {
        return toCurrent;
    }

    public boolean isToFreeSpace() {
        return toFreeSpace;
    }

    public boolean isTorrentAllowI2p() {
        return torrentAllowI2p;
    }

    public boolean isTorrentAllowMultipleIp() {
        return torrentAllowMultipleIp;
    }

    public boolean isTorrentAnonymMode() {
        return torrentAnonymMode;
    }

    public boolean isTorrentAsTree() {
        return torrentAsTree;
    }

    public boolean isTorrentAutoSpeedLimit() {
        return torrentAutoSpeedLimit;
    }

    public boolean isTorrentCheckData() {
        return torrentCheckData;
    }

    public boolean isTorrentDeleteCache() {
        return torrentDeleteCache;
    }

    public boolean isTorrentDisableInternet() {
        return torrentDisableInternet;
    }

    public boolean isTorrentDisableOut() {
        return torrentDisableOut;
    }

    public boolean isTorrentEnableBlockLists() {
        return torrentEnableBlockLists;
    }

    public boolean isTorrentEncryptionOn() {
        return torrentEncryptionOn;
    }

    public boolean isTorrentHttpsRedirection() {
        return torrentHttpsRedirection;
    }

    public boolean isTorrentInfinityWait() {
        return torrentInfinityWait;
    }

    public boolean isTorrentNotClose() {
        return torrentNotClose;
    }

    public boolean isTorrentPerfomanceMode() {
        return torrentPerfomanceMode;
    }

    public boolean isTorrentProxyEnable() {
        return torrentProxyEnable;
    }

    public boolean isTorrentProxyForPeers() {
        return torrentProxyForPeers;
    }

    public boolean isTorrentRestoreInUpload() {
        return torrentRestoreInUpload;
    }

    public boolean isTorrentsAutoPort() {
        return torrentsAutoPort;
    }

    public boolean isTorrentsWebserverAutoPort() {
        return torrentsWebserverAutoPort;
    }

    public boolean isUseEditableTorrents() {
        return useEditableTorrents;
    }

    public boolean isUseSoftwareCodecs() {
        return useSoftwareCodecs;
    }

    public boolean isUseTorrentPlaylists() {
        return useTorrentPlaylists;
    }

    public boolean isUseTorrentWebserver() {
        return useTorrentWebserver;
    }

    public boolean isVisualizer() {
        return visualizer;
    }

    /**
     * Overwrites this object's settings, one field at a time, with the values held by newOptions.
     * It copies every field except trueVersionUID and needSaveMega, which keep this object's own
     * values. Most values are read through the getters, and showCovers is read directly. A null
     * argument throws NullPointerException on the first statement, before any field has changed.
     * Passing this object to itself leaves every value as it was.
     */
    public void load(Options newOptions) {
        // The reference is shared, not cloned: after load, both objects point at the same Site.
        site = newOptions.getSite();
        cameraLed = newOptions.isCameraLed();
        offScreen = newOptions.isOffScreen();
        visualizer = newOptions.isVisualizer();
        onlyWithSound = newOptions.isOnlyWithSound();
        onlyWithVideo = newOptions.isOnlyWithVideo();
        onlyWithoutVideo = newOptions.isOnlyWithoutVideo();
        autoPlay = newOptions.isAutoPlay();
        loginFtp = newOptions.getLoginFtp();
        pasFtp = newOptions.getPasFtp();
        sizeCache = newOptions.getSizeCache();
        numCache = newOptions.getNumCache();
        maxSize = newOptions.getMaxSize();
        saveToCache = newOptions.isSaveToCache();
        saveToMusicFolder = newOptions.isSaveToMusicFolder();
        deleteTempFiles = newOptions.isDeleteTempFiles();
        ftpSupportMode = newOptions.isFtpSupportMode();
        // The name and the path are copied as they are, bypassing setCacheFolder. The prefix rules
        // and the "//" collapsing are therefore not applied again here.
        cacheFolder = newOptions.getCacheFolder();
        cacheFolderPath = newOptions.getCacheFolderPath();
        musicDir = newOptions.getMusicDir();
        klipDir = newOptions.getKlipDir();
        picDir = newOptions.getPicDir();
        musicDir2 = newOptions.getMusicDir2();
        klipDir2 = newOptions.getKlipDir2();
        picDir2 = newOptions.getPicDir2();
        toCurrent = newOptions.isToCurrent();
        loginMega = newOptions.getLoginMega();
        passMega = newOptions.getPassMega();
        activeMega = newOptions.isActiveMega();
        // Assigned directly instead of through setSecretMega, so loading a secret does not set
        // needSaveMega on this object.
        secretMega = newOptions.getSecretMega();
        // Shares the source's array, as getNumbersMega returns it without a copy. Changes made to
        // its elements later show up in both objects.
        numbersMega = newOptions.getNumbersMega();
        loginLast = newOptions.getLoginLast();
        passLast = newOptions.getPassLast();
        activeLast = newOptions.isActiveLast();
        secretLast = newOptions.getSecretLast();
        forcedStreaming = newOptions.isForcedStreaming();
        streamMinFileSize = newOptions.getStreamMinFileSize();
        streamPort = newOptions.getStreamPort();
        loginSMB = newOptions.getLoginSMB();
        passSMB = newOptions.getPassSMB();
        domainSmb = newOptions.getDomainSmb();
        // Order does not matter for covers: isShowCovers reads readTags and showCovers each time
        // it is called, so copying one before the other changes no result.
        readTags = newOptions.isReadTags();
        savePosition = newOptions.isSavePosition();
        savePositionMinutes = newOptions.getSavePositionMinutes();
        checkFilm = newOptions.isCheckFilm();
        checkFilmMinutes = newOptions.getCheckFilmMinutes();
        addToPlaylist = newOptions.isAddToPlaylist();
        typePlayer = newOptions.getTypePlayer();
        normalization = newOptions.isNormalization();
        forwardMillis = newOptions.getForwardMillis();
        rewindMillis = newOptions.getRewindMillis();
        backExit = newOptions.isBackExit();
        cutFile = newOptions.isCutFile();
        cutFileSize = newOptions.getCutFileSize();
        joinChunks = newOptions.isJoinChunks();
        checkSize = newOptions.isCheckSize();
        showTimeLeft = newOptions.isShowTimeLeft();
        backHideMedia = newOptions.isBackHideMedia();
        torrentWaitingTime = newOptions.getTorrentWaitingTime();
        torrentInfinityWait = newOptions.isTorrentInfinityWait();
        distributeTorrents = newOptions.isDistributeTorrents();
        pauseTorrents = newOptions.isPauseTorrents();
        torrentAutoSpeedLimit = newOptions.isTorrentAutoSpeedLimit();
        torrentDownloadLimit = newOptions.getTorrentDownloadLimit();
        torrentUploadLimit = newOptions.getTorrentUploadLimit();
        autoDeleteTorrents = newOptions.isAutoDeleteTorrents();
        maxShareTorrents = newOptions.getMaxShareTorrents();
        torrentNotClose = newOptions.isTorrentNotClose();
        toFreeSpace = newOptions.isToFreeSpace();
        autoVideoMode = newOptions.isAutoVideoMode();
        openTorrentDialog = newOptions.isOpenTorrentDialog();
        torrentConnectionsLimit = newOptions.getTorrentConnectionsLimit();
        saveDistributions = newOptions.isSaveDistributions();
        torrentCheckData = newOptions.isTorrentCheckData();
        torrentRestoreInUpload = newOptions.isTorrentRestoreInUpload();
        remoteControl = newOptions.isRemoteControl();
        audioPassthrough = newOptions.isAudioPassthrough();
        spatialAudio = newOptions.isSpatialAudio();
        openSlEs = newOptions.isOpenSlEs();
        syncPlay = newOptions.isSyncPlay();
        syncPlayDelay = newOptions.getSyncPlayDelay();
        torrentAnonymMode = newOptions.isTorrentAnonymMode();
        torrentProxyEnable = newOptions.isTorrentProxyEnable();
        torrentProxyType = newOptions.getTorrentProxyType();
        torrentProxyAddress = newOptions.getTorrentProxyAddress();
        torrentProxyPort = newOptions.getTorrentProxyPort();
        torrentProxyLogin = newOptions.getTorrentProxyLogin();
        torrentProxyPass = newOptions.getTorrentProxyPass();
        torrentDisableOut = newOptions.isTorrentDisableOut();
        torrentAllowI2p = newOptions.isTorrentAllowI2p();
        torrentDeleteCache = newOptions.isTorrentDeleteCache();
        torrentMaxCache = newOptions.getTorrentMaxCache();
        useTorrentPlaylists = newOptions.isUseTorrentPlaylists();
        torrentPlaylistsUpdateFreq = newOptions.getTorrentPlaylistsUpdateFreq();
        torrentProxyForPeers = newOptions.isTorrentProxyForPeers();
        showNums = newOptions.isShowNums();
        // isShowCovers returns readTags && showCovers, so the stored flag is read directly to
        // keep the cover preference even when the source has readTags off.
        showCovers = newOptions.showCovers;
        playInstantly = newOptions.isPlayInstantly();
        mediabarBehavior = newOptions.getMediabarBehavior();
        mediabarHideAtEnd = newOptions.isMediabarHideAtEnd();
        historyEnabled = newOptions.isHistoryEnabled();
        historyPercent = newOptions.getHistoryPercent();
        subtitlesEnabled = newOptions.isSubtitlesEnabled();
        useEditableTorrents = newOptions.isUseEditableTorrents();
        torrentsAutoPort = newOptions.isTorrentsAutoPort();
        torrentsPortManual = newOptions.getTorrentsPortManual();
        preloadFiles = newOptions.isPreloadFiles();
        preloadCount = newOptions.getPreloadCount();
        addSimilarTorrents = newOptions.isAddSimilarTorrents();
        snow = newOptions.isSnow();
        torrentDisableInternet = newOptions.isTorrentDisableInternet();
        torrentEnableBlockLists = newOptions.isTorrentEnableBlockLists();
        stretchVideo = newOptions.isStretchVideo();
        useSoftwareCodecs = newOptions.isUseSoftwareCodecs();
        torrentEncryptionOn = newOptions.isTorrentEncryptionOn();
        showCurtain = newOptions.isShowCurtain();
        torrentAsTree = newOptions.isTorrentAsTree();
        torrentPerfomanceMode = newOptions.isTorrentPerfomanceMode();
        torrentHttpsRedirection = newOptions.isTorrentHttpsRedirection();
        useTorrentWebserver = newOptions.isUseTorrentWebserver();
        torrentsWebserverAutoPort = newOptions.isTorrentsWebserverAutoPort();
        torrentsWebserverPortManual = newOptions.getTorrentsWebserverPortManual();
        disconnectFromTorrent = newOptions.isDisconnectFromTorrent();
        torrentAllowMultipleIp = newOptions.isTorrentAllowMultipleIp();
        connectToAllTrackers = newOptions.isConnectToAllTrackers();
    }

    public void setActiveLast(boolean activeLast) {
        this.activeLast = activeLast;
    }

    public void setActiveMega(boolean activeMega) {
        this.activeMega = activeMega;
    }

    public void setAddSimilarTorrents(boolean val) {
        addSimilarTorrents = val;
    }

    public void setAddToPlaylist(boolean addToPlaylist) {
        this.addToPlaylist = addToPlaylist;
    }

    public void setAudioPassthrough(boolean audioPassthrough) {
        this.audioPassthrough = audioPassthrough;
    }

    public void setAutoDeleteTorrents(boolean autoDeleteTorrents) {
        this.autoDeleteTorrents = autoDeleteTorrents;
    }

    public void setAutoPlay(boolean val) {
        this.autoPlay = val;
    }

    public void setAutoVideoMode(boolean autoVideoMode) {
        this.autoVideoMode = autoVideoMode;
    }

    public void setBackExit(boolean backExit) {
        this.backExit = backExit;
    }

    public void setBackHideMedia(boolean backHideMedia) {
        this.backHideMedia = backHideMedia;
    }

    /**
     * Sets the display name and the filesystem path of the cache folder together, choosing one of
     * four cases by the name's prefix, and finally collapses every "//" to "/" in both strings. A
     * null cacheFolder throws NullPointerException on the first check. A null cacheFolderPath
     * throws at the final replaceAll in every branch that stores it.
     */
    public void setCacheFolder(String cacheFolder , String cacheFolderPath) {
        // "Internal SD Card/" is 17 characters long, so the length test below is true only when
        // the name is that prefix with nothing after it.
        if (cacheFolder.startsWith("Internal SD Card/")) {
            if (cacheFolder.length() == 17) {
                // The bare prefix gets the default folder: the name becomes "Internal SD
                // Card/MediaLibrary", and the path becomes external storage plus "/MediaLibrary".
                // The cacheFolderPath argument is ignored in this case.
                this.cacheFolder = cacheFolder + "MediaLibrary";
                this.cacheFolderPath = Environment.getExternalStorageDirectory().toString() + "/MediaLibrary";
            } else {
                // The name already names a subfolder, such as "Internal SD Card/Films", so the
                // caller's name and path are both kept as given.
                this.cacheFolder = cacheFolder;
                this.cacheFolderPath = cacheFolderPath;
            }
        } else if (cacheFolder.startsWith("External SD Card") && cacheFolder.length() > 18) {
            this.cacheFolder = cacheFolder;
            this.cacheFolderPath = cacheFolderPath;
        }
        else if (FileUtils.fileExists(cacheFolderPath)) {
            // Used when neither prefix matched but FileUtils.fileExists returns true for the given
            // path; the caller's name and path are both kept.
            this.cacheFolder = cacheFolder;
            this.cacheFolderPath = cacheFolderPath;
        } else {
            // Fallback: the name is treated as relative to external storage. For example,
            // ("Movies", a path for which fileExists returns false) gives the name "Internal SD
            // Card/Movies" and the path external storage plus "/Movies".
            this.cacheFolder = "Internal SD Card/" +
                    cacheFolder;
            this.cacheFolderPath = Environment.getExternalStorageDirectory().toString() + "/" + cacheFolder;
        }
        // Removes the doubled slash that the fallback can produce. "/Movies" becomes "Internal SD
        // Card//Movies", which is collapsed to "Internal SD Card/Movies"; the path is treated the
        // same way. The pattern "//" contains no regex metacharacters, so replaceAll matches it
        // literally.
        this.cacheFolder = this.cacheFolder.replaceAll("//", "/");
        this.cacheFolderPath = this.cacheFolderPath.replaceAll("//", "/");
    }
    public void setCameraLed(boolean cameraLed) {
        this.cameraLed = cameraLed;
    }


    public void setCheckFilm(boolean checkFilm) {
        this.checkFilm = checkFilm;
    }

    public void setCheckFilmMinutes(int checkFilmMinutes) {
        this.checkFilmMinutes = checkFilmMinutes;
    }

    public void setCheckSize(boolean checkSize) {
        this.checkSize = checkSize;
    }

    public void setConnectToAllTrackers(boolean connectToAllTrackers) {
        this.connectToAllTrackers = connectToAllTrackers;
    }

    public void setCutFile(boolean cutFile) {
        this.cutFile = cutFile;
    }

    public void setCutFileSize(int cutFileSize) {
        this.cutFileSize = cutFileSize;
    }

    public void setDeleteTempFiles(boolean deleteTempFiles) {
        this.deleteTempFiles = deleteTempFiles;
    }

    public void setDisconnectFromTorrent(boolean disconnectFromTorrent) {
        this.disconnectFromTorrent = disconnectFromTorrent;
    }

    public void setDistributeTorrents(boolean distributeTorrents) {
        this.distributeTorrents = distributeTorrents;
    }

    public void setDomainSmb(String lastDomainSmb) {
        this.domainSmb = lastDomainSmb;
    }

    public void setForcedStreaming(boolean forcedStreaming) {
        this.forcedStreaming = forcedStreaming;
    }

    public void setForwardMillis(int forwardMillis) {
        this.forwardMillis = forwardMillis;
    }

    public void setFtpSupportMode(boolean ftpSupportMode) {
        this.ftpSupportMode = ftpSupportMode;
    }

    public void setHistoryEnabled(boolean historyEnabled) {
        this.historyEnabled = historyEnabled;
    }

    /**
     * Stored as given. Nothing here keeps it within 0–100, though the field's comment calls it a
     * percentage.
     */
    public void setHistoryPercent(int historyPercent) {
        this.historyPercent = historyPercent;
    }

    public void setJoinChunks(boolean joinChunks) {
        this.joinChunks = joinChunks;
    }

    public void setKlipDir(String klipDir) {
        this.klipDir = klipDir;
    }

    public void setKlipDir2(String klipDir2) {
        this.klipDir2 = klipDir2;
    }

    public void setLoginFtp(String loginFtp) {
        this.loginFtp = loginFtp;
    }

    public void setLoginLast(String loginLast) {
        this.loginLast = loginLast;
    }

    public void setLoginMega(String loginMega) {
        this.loginMega = loginMega;
    }

    public void setLoginSMB(String loginSMB) {
        this.loginSMB = loginSMB;
    }

    public void setMaxShareTorrents(int maxShareTorrents) {
        this.maxShareTorrents = maxShareTorrents;
    }
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMediabarBehavior(int mediabarBehavior) {
        this.mediabarBehavior = mediabarBehavior;
    }

    public void setMediabarHideAtEnd(boolean val) {
        mediabarHideAtEnd = val;
    }

    public void setMusicDir(String musicDir) {
        this.musicDir = musicDir;
    }

    public void setMusicDir2(String musicDir2) {
        this.musicDir2 = musicDir2;
    }

    /**
     * The only way to clear the flag that setSecretMega raises.
     */
    public void setNeedSaveMega(boolean needSaveMega) {
        this.needSaveMega = needSaveMega;
    }

    public void setNormalization(boolean normalization) {
        this.normalization = normalization;
    }

    /**
     * Stores the count passed as cntFiles into numCache, with no range check.
     */
    public void setNumCache(int cntFiles) {
        this.numCache = cntFiles;
    }

    /**
     * Keeps the caller's array reference instead of a copy. Unlike setSecretMega, it does not
     * touch needSaveMega.
     */
    public void setNumbersMega(int[] numbers) {
        this.numbersMega = numbers;
    }

    public void setOffScreen(boolean offScreen) {
        this.offScreen = offScreen;
    }

    public void setOnlyWithSound(boolean onlyWithSound) {
        this.onlyWithSound = onlyWithSound;
    }

    public void setOnlyWithVideo(boolean onlyWithVideo) {
        this.onlyWithVideo = onlyWithVideo;
    }

    public void setOnlyWithoutVideo(boolean onlyWithoutVideo) {
        this.onlyWithoutVideo = onlyWithoutVideo;
    }

    public void setOpenSlEs(boolean openSlEs) {
        this.openSlEs = openSlEs;
    }

    public void setOpenTorrentDialog(boolean openTorrentDialog) {
        this.openTorrentDialog = openTorrentDialog;
    }

    public void setPasFtp(String pasFtp) {
        this.pasFtp = pasFtp;
    }

    public void setPassLast(String passLast) {
        this.passLast = passLast;
    }

    public void setPassMega(String passMega) {
        this.passMega = passMega;
    }

    public void setPassSMB(String passSMB) {
        this.passSMB = passSMB;
    }

    public void setPauseTorrents(boolean pauseTorrents) {
        this.pauseTorrents = pauseTorrents;
    }

    public void setPicDir(String picDir) {
        this.picDir = picDir;
    }

    public void setPicDir2(String picDir2) {
        this.picDir2 = picDir2;
    }

    public void setPlayInstantly(boolean playInstantly) {
        this.playInstantly = playInstantly;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void setPreloadFiles(boolean val) {
        preloadFiles = val;
    }

    /**
     * Also controls isShowCovers. Turning tag reading off makes covers report false even while
     * showCovers stays true, and turning it back on restores the stored cover preference.
     */
    public void setReadTags(boolean readTags) {
        this.readTags = readTags;
    }

    public void setRemoteControl(boolean remoteControl) {
        this.remoteControl = remoteControl;
    }

    public void setRewindMillis(int rewindMillis) {
        this.rewindMillis = rewindMillis;
    }

    public void setSaveDistributions(boolean saveDistributions) {
        this.saveDistributions = saveDistributions;
    }

    public void setSavePosition(boolean savePosition) {
        this.savePosition = savePosition;
    }

    public void setSavePositionMinutes(int savePositionMinutes) {
        this.savePositionMinutes = savePositionMinutes;
    }

    public void setSaveToCache(boolean saveToCache) {
        this.saveToCache = saveToCache;
    }

    public void setSaveToMusicFolder(boolean saveToMusicFolder) {
        this.saveToMusicFolder = saveToMusicFolder;
    }

    public void setSecretLast(String secretLast) {
        this.secretLast = secretLast;
    }

    /**
     * Raises needSaveMega on every call, including a call with null or with the value already
     * stored. Only setNeedSaveMega(false) clears the flag again.
     */
    public void setSecretMega(String secretMega) {
        this.secretMega = secretMega;
        this.needSaveMega = true;
    }

    /**
     * Changes only the stored preference. The value callers see through isShowCovers also requires
     * readTags to be true.
     */
    public void setShowCovers(boolean showCovers) {
        this.showCovers = showCovers;
    }

    public void setShowCurtain(boolean showCurtain) {
        this.showCurtain = showCurtain;
    }

    public void setShowNums(boolean showNums) {
        this.showNums = showNums;
    }

    public void setShowTimeLeft(boolean showTimeLeft) {
        this.showTimeLeft = showTimeLeft;
    }

    /**
     * Stores the reference as given. Null is accepted, and getSite then returns null.
     */
    public void setSite(Site site) {
        this.site = site;
    }

    public void setSizeCache(int sizeCache) {
        this.sizeCache = sizeCache;
    }

    public void setSnow(boolean snow) {
        this.snow = snow;
    }

    public void setSpatialAudio(boolean spatialAudio) {
        this.spatialAudio = spatialAudio;
    }

    public void setStreamMinFileSize(int streamMinFileSize) {
        this.streamMinFileSize = streamMinFileSize;
    }

    /**
     * Any int is stored; nothing here checks the port range or whether the port is free.
     */
    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    public void setStretchVideo(boolean stretchVideo) {
        this.stretchVideo = stretchVideo;
    }

    public void setSubtitlesEnabled(boolean subtitlesEnabled) {
        this.subtitlesEnabled = subtitlesEnabled;
    }

    public void setSyncPlay(boolean syncPlay) {
        this.syncPlay = syncPlay;
    }

    /**
     * Stores the delay as given; a negative value is accepted.
     */
    public void setSyncPlayDelay(int delay) {
        syncPlayDelay = delay;
    }

    public void setToCurrent(boolean toCurrent) {
        this.toCurrent = toCurrent;
    }

    public void setToFreeSpace(boolean toFreeSpace) {
        this.toFreeSpace = toFreeSpace;
    }

    public void setTorrentAllowI2p(boolean torrentAllowI2p) {
        this.torrentAllowI2p = torrentAllowI2p;
    }

    public void setTorrentAllowMultipleIp(boolean torrentAllowMultipleIp) {
        this.torrentAllowMultipleIp = torrentAllowMultipleIp;
    }

    public void setTorrentAnonymMode(boolean torrentAnonymMode) {
        this.torrentAnonymMode = torrentAnonymMode;
    }

    public void setTorrentAsTree(boolean torrentAsTree) {
        this.torrentAsTree = torrentAsTree;
    }

    public void setTorrentAutoSpeedLimit(boolean torrentAutoSpeedLimit) {
        this.torrentAutoSpeedLimit = torrentAutoSpeedLimit;
    }

    public void setTorrentCheckData(boolean torrentCheckData) {
        this.torrentCheckData = torrentCheckData;
    }

    public void setTorrentConnectionsLimit(int limit) {
        torrentConnectionsLimit = limit;
    }

    public void setTorrentDeleteCache(boolean torrentDeleteCache) {
        this.torrentDeleteCache = torrentDeleteCache;
    }

    public void setTorrentDisableInternet(boolean torrentDisableInternet) {
        this.torrentDisableInternet = torrentDisableInternet;
    }

    public void setTorrentDisableOut(boolean torrentDisableOut) {
        this.torrentDisableOut = torrentDisableOut;
    }

    public void setTorrentDownloadLimit(int torrentDownloadLimit) {
        this.torrentDownloadLimit = torrentDownloadLimit;
    }

    public void setTorrentEnableBlockLists(boolean torrentEnableBlockLists) {
        this.torrentEnableBlockLists = torrentEnableBlockLists;
    }

    public void setTorrentEncryptionOn(boolean torrentEncryptionOn) {
        this.torrentEncryptionOn = torrentEncryptionOn;
    }

    public void setTorrentHttpsRedirection(boolean value) {
        torrentHttpsRedirection = value;
    }

    public void setTorrentInfinityWait(boolean torrentInfinityWait) {
        this.torrentInfinityWait = torrentInfinityWait;
    }

    public void setTorrentMaxCache(int torrentMaxCache) {
        this.torrentMaxCache = torrentMaxCache;
    }

    public void setTorrentNotClose(boolean torrentNotClose) {
        this.torrentNotClose = torrentNotClose;
    }

    public void setTorrentPerfomanceMode(boolean torrentPerfomanceMode) {
        this.torrentPerfomanceMode = torrentPerfomanceMode;
    }

    public void setTorrentPlaylistsUpdateFreq(int torrentPlaylistsUpdateFreq) {
        this.torrentPlaylistsUpdateFreq = torrentPlaylistsUpdateFreq;
    }

    public void setTorrentProxyAddress(String torrentProxyAddress) {
        this.torrentProxyAddress = torrentProxyAddress;
    }

    public void setTorrentProxyEnable(boolean torrentProxyEnable) {
        this.torrentProxyEnable = torrentProxyEnable;
    }

    public void setTorrentProxyForPeers(boolean torrentProxyForPeers) {
        this.torrentProxyForPeers = torrentProxyForPeers;
    }

    public void setTorrentProxyLogin(String torrentProxyLogin) {
        this.torrentProxyLogin = torrentProxyLogin;
    }

    public void setTorrentProxyPass(String torrentProxyPass) {
        this.torrentProxyPass = torrentProxyPass;
    }

    /**
     * Stored with no check against the valid port range; it applies together with the other proxy
     * fields.
     */
    public void setTorrentProxyPort(int torrentProxyPort) {
        this.torrentProxyPort = torrentProxyPort;
    }

    public void setTorrentProxyType(int torrentProxyType) {
        this.torrentProxyType = torrentProxyType;
    }

    public void setTorrentRestoreInUpload(boolean torrentRestoreInUpload) {
        this.torrentRestoreInUpload = torrentRestoreInUpload;
    }

    public void setTorrentUploadLimit(int torrentUploadLimit) {
        this.torrentUploadLimit = torrentUploadLimit;
    }

    public void setTorrentWaitingTime(int torrentWaitingTime) {
        this.torrentWaitingTime = torrentWaitingTime;
    }

    public void setTorrentsAutoPort(boolean torrentsAutoPort) {
        this.torrentsAutoPort = torrentsAutoPort;
    }

    /**
     * Kept regardless of torrentsAutoPort; setting it does not turn the auto-port flag off.
     */
    public void setTorrentsPortManual(int torrentsPortManual) {
        this.torrentsPortManual = torrentsPortManual;
    }

    public void setTorrentsWebserverAutoPort(boolean torrentsWebserverAutoPort) {
        this.torrentsWebserverAutoPort = torrentsWebserverAutoPort;
    }

    /**
     * Like the torrent port, this is stored independently of its auto-port flag and accepts any
     * int.
     */
    public void setTorrentsWebserverPortManual(int torrentsWebserverPortManual) {
        this.torrentsWebserverPortManual = torrentsWebserverPortManual;
    }

    /**
     * The only method that changes this field, because load leaves it untouched.
     */
    public void setTrueVersionUID(int trueVersionUID) {
        this.trueVersionUID = trueVersionUID;
    }

    public void setTypePlayer(int typePlayer) {
        this.typePlayer = typePlayer;
    }

    public void setUseEditableTorrents(boolean useEditableTorrents) {
        this.useEditableTorrents = useEditableTorrents;
    }

    public void setUseSoftwareCodecs(boolean useSoftwareCodecs) {
        this.useSoftwareCodecs = useSoftwareCodecs;
    }

    public void setUseTorrentPlaylists(boolean useTorrentPlaylists) {
        this.useTorrentPlaylists = useTorrentPlaylists;
    }

    public void setUseTorrentWebserver(boolean useTorrentWebserver) {
        this.useTorrentWebserver = useTorrentWebserver;
    }

    public void setVisualizer(boolean visualizer) {
        this.visualizer = visualizer;
    }
}
