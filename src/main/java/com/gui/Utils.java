package com.gui;

import java.util.Vector;

/**
 * Строковые утилиты для CLDC: в нём нет split, replace для строк и кириллицы в toLowerCase
 */
public class Utils {

    /** Кодировки, в которых сервер может прислать русский текст */
    private static final String[] ENCODINGS = {"UTF-8", "windows-1251", "KOI8-R", "ISO-8859-5", "Cp866"};

    /**
     * Нижний регистр, кириллица тоже
     */
    public static String toLowerCase(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u0410' && c <= '\u042f') {
                c += 0x20;
            } else if (c >= '\u0400' && c <= '\u040f') {
                c += 0x50;
            } else {
                c = Character.toLowerCase(c);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Байты в строку; неизвестная кодировка - кодировка телефона, нет байтов - ""
     */
    public static String byteArrayToString(byte[] data, String encoding) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, encoding);
        } catch (Exception e) {
            return new String(data);
        }
    }

    /**
     * Кириллица в символы с кодами windows-1251, для вывода в консоль
     */
    public static String convUnicodeToCp1251(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u0410' && c <= '\u044f') {
                c -= 0x350;
            } else if (c == '\u0401') {
                c = 0xa8;
            } else if (c == '\u0451') {
                c = 0xb8;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Части текста между разделителями, пустые тоже; без разделителя - весь текст
     */
    public static String[] splitString(String text, String delimiter) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(delimiter, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + delimiter.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Замена всех вхождений from на to
     */
    public static String replace(String text, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int end;
        while ((end = text.indexOf(from, start)) != -1) {
            sb.append(text.substring(start, end)).append(to);
            start = end + from.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    /**
     * Сортировка списка файлов на месте
     *
     * @param descending  по убыванию
     * @param ignoreCase  без учёта регистра
     * @param foldersFirst папки (имена на "/") впереди файлов
     * @return тот же массив
     */
    public static String[] quickSort(String[] items, boolean descending, boolean ignoreCase, boolean foldersFirst) {
        quickSort(items, 0, items.length - 1, descending, ignoreCase, foldersFirst);
        return items;
    }

    private static void quickSort(String[] items, int lo, int hi, boolean descending, boolean ignoreCase, boolean foldersFirst) {
        if (lo >= hi) {
            return;
        }
        String pivot = items[(lo + hi) / 2];
        int i = lo;
        int j = hi;
        while (i <= j) {
            while (compare(items[i], pivot, descending, ignoreCase, foldersFirst) < 0) {
                i++;
            }
            while (compare(items[j], pivot, descending, ignoreCase, foldersFirst) > 0) {
                j--;
            }
            if (i <= j) {
                String t = items[i];
                items[i++] = items[j];
                items[j--] = t;
            }
        }
        quickSort(items, lo, j, descending, ignoreCase, foldersFirst);
        quickSort(items, i, hi, descending, ignoreCase, foldersFirst);
    }

    private static int compare(String a, String b, boolean descending, boolean ignoreCase, boolean foldersFirst) {
        if (foldersFirst && a.endsWith("/") != b.endsWith("/")) {
            return a.endsWith("/") ? -1 : 1;
        }
        int r = ignoreCase ? toLowerCase(a).compareTo(toLowerCase(b)) : a.compareTo(b);
        return descending ? -r : r;
    }

    /**
     * Кодировка, в которой байты содержат фразу; "" - ни в одной
     */
    public static String detectEncoding(byte[] data, String sentence) {
        for (int i = 0; i < ENCODINGS.length; i++) {
            if (byteArrayToString(data, ENCODINGS[i]).indexOf(sentence) != -1) {
                return ENCODINGS[i];
            }
        }
        return "";
    }
}
