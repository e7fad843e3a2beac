/*
 * Starts a recording into a new file named from the work folder and the current time in
 * milliseconds, and stores that start time. If gs reports an error, it clears both times, shows
 * the record screen with an alert and calls end.
 */
package com.hello;

/**
 * Задача запуска записи
 */
final class StartRecordTask implements Runnable {

    private final HelloWorld owner;

    StartRecordTask(HelloWorld owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.gs.path = owner.workfolder.getString() + System.currentTimeMillis() + ".amr";
        owner.gs.logEnabled = owner.dolog;

        owner.gs.start();
        owner.time = owner.recordStart = System.currentTimeMillis();

        if(!HelloWorld.reallyNull(owner.gs.error)){
            owner.recordStart = 0;
            owner.time = 0;
            owner.setCurrent(owner.recordScreen);
            owner.beep();
            owner.alert(HelloWorld.hw.locale("Ошибка"), HelloWorld.hw.locale(owner.gs.error), owner.recordScreen);
            owner.gs.end();
        }
        owner.beep();
    }
}
