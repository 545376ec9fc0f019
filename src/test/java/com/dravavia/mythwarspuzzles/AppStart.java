/*
 * Drives the app under Robolectric from a line-based script on standard input. main runs the
 * single test through JUnitCore, and run() starts a Session, feeds each line to Session.call and
 * prints what comes back. call finds the named public method by name and argument count, converts
 * each word to its parameter type and invokes it. settle() then lets the main looper and the
 * server's replies come to rest before the next line. The Session holds the River server started
 * for the run and the activity, and points the SDK's URL properties at that server.
 */
package com.dravavia.mythwarspuzzles;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.android.NativeCenter;
import com.lanrato.riversdk.server.RiverServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run: Robolectric plays Android (it creates CustomGameApplication and the
 * launcher UnityPlayerActivity from the manifest) and this class plays the game's C#. It reads lines
 * "Method arg1 arg2 …" on standard input, calls that public method of UnityPlayerActivity (or, for
 * "NativeCenter.Method …", of the object NativeCenter.GetInstance hands C#), lets the main looper run
 * until posted work and replies settle, and prints the return value. The Unity stand-in prints each
 * UnitySendMessage as it arrives. End of input finishes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * settle ends after this long with no looper work and no new UnitySendMessage.
     */
    private static final long SETTLE_MILLIS = 400;
    /**
     * Upper bound on one settle, so a looper that keeps posting work cannot hang a line.
     */
    private static final long MAX_WAIT_MILLIS = 10000;

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner set up Android even when this is
        // started as a plain program; the exit status is 0 only if the test passed.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        try (Session session = new Session()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Reads until end of input; leaving the try then closes the session.
            while ((line = in.readLine()) != null) {
                try {
                    // An InvocationTargetException, thrown by the called method itself, is printed
                    // and the loop goes on. Other exceptions, such as a word that is not a number
                    // for an int parameter, end the test.
                    String answer = session.call(line);
                    if (answer != null) {
                        System.out.println(answer);
                    }
                } catch (InvocationTargetException e) {
                    // As Unity hands C# a Java exception: the game hears it and goes on.
                    System.out.println("exception: " + e.getCause());
                }
            }
        }
    }

    /** One started app: the River server stand-in, the application and the launcher activity. */
    static class Session implements AutoCloseable {
        final ActivityController<UnityPlayerActivity> controller;
        final RiverServer server;

        Session() throws Exception {
            server = RiverServer.start(0);
            // Set before the activity is built, because UrlManager and LogServer read these
            // properties whenever they build a URL.
            System.setProperty("riversdk.server.url", server.baseUrl());
            System.setProperty("riversdk.log.url", server.baseUrl() + "sdkLog/");
            System.setProperty("riversdk.doh.url", server.baseUrl() + "resolve");
            // The device's user has allowed the app exact alarms (Android 12+ asks for it).
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
            // Takes the activity through create, start and resume, as a launch does; settle then
            // lets the work these post finish before the first line is read.
            controller = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume();
            settle();
        }

        UnityPlayerActivity activity() {
            return controller.get();
        }

        /** Calls the method a line names; answers its return value as text, or null for a void method. */
        String call(String line) throws Exception {
            List<String> words = split(line);
            if (words.isEmpty()) {
                return null;
            }
            String name = words.remove(0);
            Object target = activity();
            if (name.startsWith("NativeCenter.")) {
                // The instance is fetched on every such line, and settle runs afterwards in case
                // fetching it posts work.
                target = NativeCenter.GetInstance("SDKManager");
                settle();
                name = name.substring("NativeCenter.".length());
            }
            // The first public method with that name and argument count wins, inherited ones
            // included.
            Method method = find(target.getClass(), name, words.size());
            if (method == null) {
                return "no public method " + name + " with " + words.size() + " argument(s)";
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(words.get(i), types[i]);
            }
            Object value = method.invoke(target, values);
            settle();
            // A null return value prints as "null".
            return method.getReturnType() == void.class ? null : String.valueOf(value);
        }

        /** Runs the main looper until nothing new is posted and no reply arrives for a while. */
        void settle() {
            long start = System.currentTimeMillis();
            long quietSince = start;
            int replies = UnityPlayer.getMessages().size();
            while (System.currentTimeMillis() - quietSince < SETTLE_MILLIS
                    && System.currentTimeMillis() - start < MAX_WAIT_MILLIS) {
                // busy is read before idle(), because idle() runs every due task and leaves the
                // looper idle.
                boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
                shadowOf(Looper.getMainLooper()).idle();
                int now = UnityPlayer.getMessages().size();
                // Any looper work or new message restarts the quiet period; a reply at 300 ms
                // moves the end to at least 700 ms.
                if (busy || now != replies) {
                    quietSince = System.currentTimeMillis();
                    replies = now;
                }
                try {
                    // The pause lets background threads, such as network calls, post their replies
                    // to the looper.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops settling early.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        @Override
        public void close() {
            // The activity is torn down through its lifecycle before the server stops, in reverse
            // of the start.
            controller.pause().stop().destroy();
            server.stop();
        }
    }

    static Method find(Class<?> type, String name, int arity) {
        for (Method method : type.getMethods()) {
            // getMethods returns methods in no fixed order, so of two overloads with the same
            // count either may be picked.
            if (method.getName().equals(name) && method.getParameterCount() == arity) {
                return method;
            }
        }
        return null;
    }

    static Object convert(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        }
        // Any other type gets the word as a String, so a parameter of another type fails at
        // invoke.
        return text;
    }

    /** Splits a line as a shell does for plain words: blanks separate, double quotes keep spaces. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                // A quote toggles quoting and marks a word, so "" yields an empty word. Quotes
                // inside a word join it, so ab"c d" gives abc d. There is no escape, and an
                // unclosed quote keeps the rest of the line in one word.
                quoted = !quoted;
                inWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        // Adds the last word when the line does not end in a blank.
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}
