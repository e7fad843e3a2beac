/*
 * Translates the text in start on a separate thread and shows the result in destination. Links go
 * to linkoshrinker and add the tobroser command, while other text goes to translate; when the
 * second voice option is set, the result is then voiced. The translating flag stops a second run
 * from starting while one is underway, and both it and busy are cleared at the end.
 */
package com.hello;

final class TranslateTask extends Thread {

    private final HelloWorld owner;

    TranslateTask(HelloWorld owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.inputText = owner.start.getString().trim();
        if (HelloWorld.reallyNull(owner.inputText)) {
            return;
        }
        // Returning here leaves translating and busy unchanged, since this run never set them.
        if (owner.translating) {
            return;
        }
        owner.translating = true;

        // 1. Получаем текст для перевода
        owner.inputText = owner.start.getString().trim();
        owner.beep();

        // 2. Получаем языки перевода
        String tl = (String) owner.getList().get(owner.targetChoice.getString(owner.targetChoice.getSelectedIndex()));
        String sl = (String) owner.getList().get(owner.sourceChoice.getString(owner.sourceChoice.getSelectedIndex()));

        // 3. Переводим
        owner.resultForm.setTitle(HelloWorld.hw.locale("Переводим") + "...");
        try {
            // Если это ссылка - отправляем на сокращение
            if (owner.inputText.startsWith("http://") || owner.inputText.startsWith("https://")) {
                owner.translatedText = owner.linkoshrinker(owner.inputText, sl, tl);
                owner.resultForm.addCommand(owner.tobroser);
            } else {
                owner.resultForm.removeCommand(owner.tobroser);
                owner.translatedText = owner.translate(owner.inputText, sl, tl);
            }
            owner.destination.setString(owner.translatedText);

            // 4. Озвучиваем
            boolean[] flags = new boolean[]{owner.voiceOptions.isSelected(0), owner.voiceOptions.isSelected(1)};
            owner.voiceOptions.getSelectedFlags(flags);
            if (flags[1]) {
                owner.inputText = owner.translatedText.trim();
                if (owner.inputText.length() > 0) {
                    owner.gv.voice(owner.inputText + owner.getList().get(owner.targetChoice.getString(owner.targetChoice.getSelectedIndex())), owner.inputText, (String) owner.getList().get(owner.targetChoice.getString(owner.targetChoice.getSelectedIndex())));
                    if (owner.gv.dt != null) {
                        owner.gv.play();
                    } else {
                        owner.alert(HelloWorld.hw.locale("Ошибка"), HelloWorld.hw.locale("Невозможно озвучить"), owner.resultForm);
                    }
                } else {
                    owner.alert(HelloWorld.hw.locale("Ошибка"), HelloWorld.hw.locale("Нечего озвучивать"), owner.resultForm);
                }
            }

        } catch (Exception e) {
            owner.destination.setString("");
            HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"), HelloWorld.hw.locale("Текст был помещен в оперативную память"), owner.resultForm);
        }
        owner.resultForm.setTitle(HelloWorld.hw.locale("Готово!"));
        // If voicing ran, inputText now holds the trimmed translation, so this test checks that
        // text rather than the original input.
        if (!owner.inputText.startsWith("http://")) {
            owner.fb.rite();
        }

        owner.translating = false;
        owner.busy = false;
    }
}
