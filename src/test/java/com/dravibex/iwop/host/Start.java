package com.dravibex.iwop.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: runs the app under Robolectric from its manifest and reads commands, one a line, from
 * standard input or from the file named as the first argument; after each, prints what is in front.
 * Commands: tap ID | item ID N | type ID TEXT | back | wait MS | dialog N | js COMMAND JSON |
 * bridge METHOD ARG (another method of the `command` interface, e.g. canApiUse NAME) |
 * view URI | shot FILE | install PACKAGE [SCHEME...] | restart | server stop|start | network off|on |
 * press ID MS [X Y ...] | drag ID FROM TO | camera [TEXT] | location LAT LNG | push JSON | notification N |
 * vendor JSON | dingtalk CODE | quit
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // Set before JUnit starts, so Robolectric reads it when it sets up its class loader.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // An empty first argument reads standard input, as no argument does.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.script", args[0]);
        }
        // The commands run inside the single test of Run; the exit code is 0 only if it passed.
        Result r = JUnitCore.runClasses(Run.class);
        r.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        // Exiting also ends any threads still running.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** press ID MS [X Y ...]: a finger on view ID for MS, at (X, Y) fractions of its size and on through further points. */
    static void press(AppHost host, String[] w) {
        // Every word after ID and MS is a coordinate; an odd count reaches host.press as is.
        float[] xy = new float[w.length - 3];
        for (int i = 0; i < xy.length; i++) {
            xy[i] = Float.parseFloat(w[i + 3]);
        }
        host.press(w[1], Long.parseLong(w[2]), xy);
    }

    @RunWith(RobolectricTestRunner.class)
    // a phone's screen (Robolectric's default of 320x470dp leaves no room below the video wall)
    @Config(shadows = {RecordingWebViewShadow.class, HostCameraShadow.class, WeChatClientShadow.class},
            qualifiers = "w360dp-h760dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            AppHost host = new AppHost();
            System.out.println("server stand-in: http://127.0.0.1:" + host.server().port() + " (and https on 443)");
            host.launch();
            System.out.print(host.screen());
            // Run is loaded again by Robolectric's class loader: the script's name comes as a property
            String script = System.getProperty("start.script");
            InputStream input = script == null ? System.in : new FileInputStream(script);
            BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank and # lines are skipped without echo or screen.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // At most three words, so TEXT, JSON and the scheme list keep their spaces; all is
                // the full split for press and drag, rest is everything after the command.
                String[] w = line.split("\\s+", 3);
                String[] all = line.split("\\s+");
                String rest = line.substring(w[0].length()).trim();
                try {
                    switch (w[0]) {
                        case "tap": host.tap(w[1]); break;
                        case "item": host.item(w[1], Integer.parseInt(w[2])); break;
                        case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                        case "back": host.back(); break;
                        case "wait": host.waitMs(Long.parseLong(w[1])); break;
                        case "dialog": host.dialog(Integer.parseInt(w[1])); break;
                        case "js": System.out.println("callbackId " + host.js(w[1], w.length > 2 ? w[2] : null)); break;
                        case "bridge": System.out.println("returned " + host.bridge(w[1], w.length > 2 ? w[2] : null)); break;
                        case "view": host.view(w[1]); break;
                        case "shot": host.shot(w[1]); break;
                        case "install": host.install(w[1], w.length > 2 ? w[2].split("\\s+") : new String[0]); break;
                        case "press": press(host, all); break;
                        // From all: in w the third word would hold "FROM TO".
                        case "drag": host.drag(w[1], Integer.parseInt(all[2]), Integer.parseInt(all[3])); break;
                        case "location": host.location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
                        case "push": host.push(rest); break;
                        case "notification": host.notification(Integer.parseInt(w[1])); break;
                        case "vendor": host.vendor(rest); break;
                        case "dingtalk": host.dingTalk(w[1]); break;
                        // Any word but "on" turns the network off.
                        case "network": host.network("on".equals(w[1])); break;
                        case "camera": host.camera(w.length > 1 ? w[1] : null); break;
                        case "restart": host.restart(); break;
                        case "server":
                            // Any word but "start" stops the server.
                            if ("start".equals(w[1])) {
                                host.server().restart();
                            } else {
                                host.server().stop();
                            }
                            break;
                        // quit ends the run without printing the screen again.
                        case "quit": return;
                        // An unknown command skips the screen print.
                        default: System.out.println("unknown command"); continue;
                    }
                } catch (Exception e) {
                    // A failed command, missing words included, is reported and the loop goes on;
                    // the screen is still printed.
                    System.out.println("failed: " + e);
                }
                System.out.print(host.screen());
            }
        }
    }
}
