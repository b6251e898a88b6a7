/*
 * Loads text files from the app's assets through the Context passed to the constructor and returns
 * them as strings. getStringFromAssets returns the whole file decoded as UTF-8. getStringWithPTag
 * reads the file line by line and turns each line into HTML: plain lines become paragraphs,
 * self-closing img lines get an image box, and caption shortcode lines go through replaceCap. Both
 * return null when the asset can't be opened or read.
 */
package com.dravibex.iwop.handler;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.daldenix.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHoldHandler {

    private Context mContext;

    public TextHoldHandler(Context context) {
        mContext = context;
    }

    public String getStringFromAssets(String fileName) {
        final AssetManager manager = mContext.getAssets();
        try {
            InputStream is = manager.open(fileName);
            String res = inputStream2String(is);
            is.close();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lines are joined with no separator, because readLine drops line endings, and an empty line
     * becomes "<p></p>". A line counts as markup if it starts with "<" or ends with ">". Such a
     * line is kept as it is unless it is a whole self-closing img tag.
     */
    public String getStringWithPTag(String filename) {
        try {
            final InputStream inputStream = mContext.getAssets().open(filename);
            final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String res = "";
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith("<") || line.endsWith(">")) {
                    if (line.startsWith("<img") && line.endsWith("/>")) {
                        line = surroundWithImgBox(line);
                    }
                } else if (line.startsWith("[caption")) {
                    line = replaceCap(line);
                } else
                    line = "<p>" + line + "</p>";
                res = TextUtils.concat(res, line).toString();
            }
            inputStream.close();
            inputStreamReader.close();
            bufferedReader.close();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] byt = new byte[4096];
        int len;
        while (true) {
            len = is.read(byt);
            if (len == -1) {
                break;
            }
            // The raw bytes are collected and decoded as UTF-8 once at the end, so a multibyte
            // character split across two reads stays whole.
            bytes.write(byt, 0, len);
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Turns the caption opening, up to its first "]", into an img_content div and the closing
     * shortcode into "</div>". It then boxes the first self-closing img. Last, it wraps everything
     * from just after the first "/>" up to the final 6 characters in a paragraph, which relies on
     * the text ending with the 6-character "</div>".
     */
    private String replaceCap(String str) {
        Logger.i(1, "str:" + str);
        String res = Pattern.compile("\\[caption .+?\\]")
                .matcher(str)
                .replaceFirst("<div class=\"img_content\">")
                .replace("[/caption]", "</div>");

        Matcher imgMatcher = Pattern.compile("<img .+?/>").matcher(res);
        String imgStr = null;
        if (imgMatcher.find()) {
            imgStr = imgMatcher.group(0);
        }
        res = imgMatcher.replaceFirst(surroundWithImgBox(imgStr));
        int index = res.indexOf("/>") + 2;
        res = res.substring(0, index) + "<p>" + res.substring(index, res.length() - 6) + "</p>"
                + res.substring(res.length() - 6, res.length());
        Logger.i(1, "replace:" + res);
        return res;
    }

    private String surroundWithImgBox(String img) {
        // TextUtils.concat returns a CharSequence, hence the toString.
        return TextUtils.concat("<div class=\"box\">", img, "</div>").toString();
    }
}
