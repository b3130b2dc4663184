package com.velbevik.api;

import static org.junit.Assert.assertEquals;

import com.velbevik.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12: a push to the travellers of a voyage goes to FCM (the backend stand-in) as topic conditions of up to five topics. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void recipientsAreSentInConditionsOfFiveTopics() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // the backend prints one line per request: "POST fcm.googleapis.com/fcm/send -> 200 (push to <condition>)"
        System.setOut(new PrintStream(log, true));
        List<String> sent = new ArrayList<>();
        try {
            PushNotifier.sendPush("Lisbon and Porto", "Meet at the hotel lobby", "5001",
                    new ArrayList<>(Arrays.asList("101", "102", "103", "104", "105", "106")), "thread-1", RuntimeEnvironment.getApplication());
            for (int i = 0; i < 250 && sent.size() < 2; i++) {
                Thread.sleep(20);
                sent.clear();
                for (String line : log.toString().split("\n")) {
                    if (line.startsWith("POST fcm.googleapis.com/fcm/send -> 200")) sent.add(line);
                }
            }
        } finally {
            System.setOut(out);
        }
        assertEquals(2, sent.size());
        sent.sort(null);
        assertEquals(" '101' in topics  || '102' in topics  || '103' in topics  || '104' in topics  || '105' in topics ", condition(sent.get(0)));
        assertEquals(" '106' in topics ", condition(sent.get(1)));
    }

    private static String condition(String line) {
        return line.substring(line.indexOf("(push to ") + 9, line.lastIndexOf(')'));
    }
}
