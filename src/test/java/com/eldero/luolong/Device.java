package com.eldero.luolong;

import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: the app from its LAUNCHER activity, with the server replacement on a free loopback
 * port, played by one command a line from standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // a phone's screen
public class Device {
    private static final String HELP = "commands: tap <id> [n] | cell <id> <n> | hold <id> [n] | type <id> <text> | swipe <id> | drag <id> up|down"
            + " | back | launch | scan <text> | gallery picture|video | contact <name> <number> | screen | shot <file.png> | quit";
    private static final String CLOSED = "[device] the app has closed; launch starts it again";

    @Test
    public void run() throws Exception {
        Phone phone = new Phone().start();
        System.out.println("[device] server " + Phone.server().origin() + "\n" + HELP);
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 3);
            int n = w.length > 2 && w[2].matches("\\d{1,3}") ? Integer.parseInt(w[2]) : 1;
            if (phone.top() == null && !w[0].matches("launch|gallery|contact|quit")) {
                System.out.println(CLOSED);
                continue;
            }
            try {
                phone.settle(); // what the app did while the user was idle, before the finger comes
                switch (w[0]) {
                    case "tap": phone.tap(w[1], n); break;
                    case "cell": phone.cell(w[1], n); break;
                    case "hold": phone.hold(w[1], n); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "swipe": phone.swipe(w[1]); break;
                    case "drag": phone.drag(w[1], w.length < 3 || !w[2].equals("down")); break;
                    case "back": phone.back(); break;
                    case "launch": phone.launch(); break;
                    case "scan":
                        if (!CaptureFragment.scan(w.length > 2 ? w[1] + " " + w[2] : w[1])) {
                            System.out.println("[device] no scanner on screen");
                        }
                        phone.settle();
                        break;
                    case "gallery": System.out.println("[device] gallery holds " + Gallery.add(w[1]).getName()); continue;
                    case "contact": Book.add(w[1], w[2]); System.out.println("[device] phone book holds " + w[1] + " " + w[2]); continue;
                    case "screen": System.out.print(phone.settle().screen()); continue;
                    case "shot": phone.shot(w[1]); break;
                    case "quit": return;
                    default: System.out.println(HELP); continue;
                }
            } catch (RuntimeException | AssertionError | java.io.IOException e) {
                System.out.println("[device] " + e.getMessage());
            }
            if (phone.top() == null) {
                System.out.println(CLOSED);
                continue;
            }
            System.out.println("[device] " + phone.top().getClass().getSimpleName() + ", toast: " + Phone.toast());
        }
    }
}
