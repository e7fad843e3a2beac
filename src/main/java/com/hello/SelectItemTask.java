/*
 * Clears the recording timestamps, calls end on gs and beeps, then passes the language code for
 * the chosen item to gs.toText and shows any non-empty result in start2.
 */
package com.hello;

/**
 * Задача распознавания текста
 */
final class SelectItemTask implements Runnable {

    private final HelloWorld owner;

    SelectItemTask(HelloWorld owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.recordStart = 0;
        owner.time = 0;
        owner.gs.end();
        owner.beep();
        String s2;
        if(!HelloWorld.reallyNull(s2 = owner.gs.toText((String)owner.getList().get(owner.itemChoice.getString(owner.itemChoice.getSelectedIndex()))).trim()))
                owner.start2.setString(s2);
        owner.status.setText(HelloWorld.hw.locale("Ожидание")+"...");
    }
}
