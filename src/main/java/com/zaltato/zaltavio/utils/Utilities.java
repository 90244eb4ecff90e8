/*
 * Rewrites an HTML page so it loads jQuery and a floating-menu script by relative paths, defines
 * inline highlight, unhighlight and share functions, and shows three floating buttons, then strips
 * href from anchors and saves the result. addJSToHtml stores the book name before calling
 * jsFilesString, which needs it to work out how deep the page sits below the book's folder. A page
 * already containing "highlight()" is only re-saved, so processing twice adds nothing. saveToFile
 * does all writing, and copyJSFiles uses it to store script text read from a stream.
 */
package com.zaltato.zaltavio.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class Utilities {

    /**
     * Set by addJSToHtml and read by jsFilesString, so jsFilesString depends on a prior
     * addJSToHtml call.
     */
    private String bookName = "";
    /**
     * Root under which each book has its own folder; jsFilesString measures page depth from folder
     * plus bookName.
     */
    private String folder = Environment.getExternalStorageDirectory() + "/Diwan/";

    public void addJSToHtml(String html, String saveLocation, String fileName, String bookName) {

        // html file
        StringBuilder sb = new StringBuilder(html);
        this.bookName = bookName;

        // The "highlight()" marker also matches "unhighlight()", so either function already
        // present marks the page as done.
        if (!sb.toString().contains("highlight()")) {

            // The inline scripts call receiveValueFromJs on objects named Highlight, Unhighlight
            // and Share, which must exist in the page's script scope, and register each button div
            // with floatingMenu under the ids used in button below.
            String javaScript = jsFilesString(saveLocation + "/");
            javaScript += "\n" + "<script >" + "\n"
                    + "function highlight(){" + "\n" + "var range = window.getSelection().getRangeAt(0);" + "\n"
                    + "var selectionContents = range.extractContents();" + "\n"
                    + "var span = document.createElement(\"span\");"
                    + "\n" + "span.appendChild(selectionContents);" + "\n"
                    + "span.setAttribute(\"class\",\"highlightClass\");" + "\n"
                    + "range.insertNode(span);" + "\n"
                    + "getEntirePage();" + "}" + "\n"
                    + "floatingMenu.add('floatdiv',"+"\n"+"{"+"\n"+"targetLeft: 10,"+"\n"+"targetTop: 10,"+"\n"+
                    "snap: true"+ "\n"+"});" + "\n"
                    + "function getEntirePage(){"+ "\n" +"var markup = document.getElementsByTagName('html')[0].outerHTML;"
                    + "\n" + "Highlight.receiveValueFromJs(markup);"+"Unhighlight.receiveValueFromJs(markup);"+"}"
                    + "\n"
                    + "</script>" + "\n"
                    + "<style >" + "\n"
                    + ".highlightClass{background-color:yellow;}" + "\n"
                    + "</style>" + "\n";
            javaScript = javaScript + "\n" + "<script >" + "\n"
                    + "function unhighlight(){" + "\n" + "var range = window.getSelection().getRangeAt(0);" + "\n"
                    + "var selectionContents = range.extractContents();" + "\n"
                    + "var span = document.createElement(\"span\");"
                    + "\n" + "span.appendChild(selectionContents);" + "\n"
                    + "span.setAttribute(\"class\",\"unhighlightClass\");" + "\n"
                    + "range.insertNode(span);" + "\n"
                    + "getEntirePage();" + "}" + "\n"
                    + "floatingMenu.add('floatdiv1',"+"\n"+"{"+"\n"+"targetLeft: 90,"+"\n"+"targetTop: 10,"+"\n"+
                    "snap: true"+ "\n"+"});" + "\n"
                    + "</script>" + "\n"
                    + "<style >" + "\n"
                    + ".unhighlightClass{background-color:white;}" + "\n"
                    + "</style>" + "\n";
            javaScript = javaScript + "<script >" + "\n" + "function getSelectedText(){" + "\n"
                    + "var range = window.getSelection().getRangeAt(0);" + "\n"
                    + "var selectionContents = range.extractContents();" + "\n"
                    + "Share.receiveValueFromJs($(selectionContents).text());" + "\n}" + "\n"
                    + "floatingMenu.add('floatdiv3',"+"\n"+"{"+"\n"+"targetLeft: 185,"+"\n"+"targetTop: 10,"+"\n"+
                    "snap: true"+ "\n"+"});"+ "</script>" + "\n"
                    + "<style >" + "\n"
                    + ".highlightClass{background-color:yellow;}" + "\n"
                    + "</style>" + "\n";

            // The markup goes in before the white space that ends the head, or else right before
            // "</head>", so that it never splits the tag or text before it.
            int indexJavascript = sb.indexOf("</head>");
            // A tag at index 0 or missing (-1) skips insertion; index 0 also keeps charAt from
            // reading index -1.
            if (indexJavascript > 0) {
                sb.insert(Character.isWhitespace(sb.charAt(indexJavascript - 1)) ? indexJavascript - 1 : indexJavascript, javaScript);
            }

            // The div ids floatdiv, floatdiv1 and floatdiv3 must match the ids passed to
            // floatingMenu.add in the scripts.
            String button = "\n" + "<div id=\"floatdiv\" style=\"" + "\n"
                    + "position:absolute;z-index:100\">"
                    + "<input id=\"clickMe1\" type=\"button\" value=\"Highlight\" onclick=\"highlight();\"  style= \"color:#ECD1B4 ; background-color:#6B3109\"/>" + "\n" + "</div>"
                    + "\n" + "<div id=\"floatdiv1\" style=\"" + "\n"
                    + "position:absolute;z-index:100\">"
                    + "<input id=\"clickMe2\" type=\"button\" value=\"Unhighlight\" onclick=\"unhighlight();\"  style= \"color:#ECD1B4 ; background-color:#6B3109\"/>" + "\n"
                    + "</div>" + "\n"
                    + "<div id=\"floatdiv3\" style=\"" + "\n"
                    + "position:absolute;z-index:100\">"
                    + "<input id=\"clickMe3\" type=\"button\" value=\"Share\" onclick=\"getSelectedText();\" style= \"color:#ECD1B4 ; background-color:#6B3109\" />" + "\n"
                    + "</div>" + "\n";

            // Same placement rule as the head: the buttons go before a whitespace character just
            // ahead of the closing body tag.
            int indexButton = sb.indexOf("</body>");
            if (indexButton > 0) {
                sb.insert(Character.isWhitespace(sb.charAt(indexButton - 1)) ? indexButton - 1 : indexButton, button);
            }
        }

        // save file
        String finalContent = sb.toString();
        // The contains test is only a quick filter; "<abbr" also passes it, and the pattern below
        // then decides.
        if (finalContent.contains("<a")) {
            // Only anchors lose their href (and what follows it in the tag); stylesheet links keep
            // theirs.
            finalContent = finalContent.replaceAll("(<a\\s[^>]*?)href=.*?>", "$1>");
        }
        // saveLocation and fileName are the page's own folder and name, so the page is overwritten
        // in place.
        saveToFile(finalContent, saveLocation, fileName);
    }

    /**
     * A null fileName means saveLocation is the full path. An existing file is deleted and
     * recreated, and write errors are ignored; text is written in the platform default charset,
     * UTF-8 on Android.
     */
    public void saveToFile(String data, String saveLocation, String fileName) {

        File file;
        if (fileName == null) {
            file = new File(saveLocation);
        } else {
            file = new File(saveLocation + "/" + fileName);
        }
        try {
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            } else {
                file.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            OutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
        }
    }

    /**
     * Counts slashes in the part of pageDir after folder plus bookName and its slash, and prefixes
     * that many "../" to the two script names. Example: folder "<root>/Diwan/", book "B", pageDir
     * "<root>/Diwan/B/OEBPS/Text/" leaves "OEBPS/Text/", two slashes, so "../../jquery.js". A page
     * in "<root>/Diwan/B/" leaves "" and gets plain names.
     */
    public String jsFilesString(String pageDir) {
        String dir = pageDir.substring(pageDir.indexOf(folder + bookName) + (folder + bookName).length() + 1);
        int numOfFileSeparator = 0;
        for (int i = 0; i < dir.length(); i++) {
            if (dir.charAt(i) == '/') {
                numOfFileSeparator++;
            }
        }
        String result;
        if (numOfFileSeparator != 0) {
            String separators = "";
            for (int j = 0; j < numOfFileSeparator; j++) {
                separators += "../";
            }
            result = "\n" + "<script src=\"" + separators + "jquery.js\"></script>"
                    + "\n" + "<script src=\"" + separators + "floating-1.12.js\"></script>" + "\n";
        } else {
            result = "\n" + "<script src=\"jquery.js\"></script>"
                    + "\n" + "<script src=\"floating-1.12.js\"></script>" + "\n";
        }
        return result;
    }

    /**
     * Reads the stream line by line, so line endings become "\n" and a final newline is always
     * added; closing the reader closes the stream.
     */
    public void copyJSFiles(InputStream is, String saveLocation, String fileName) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileContent = sb.toString();
        saveToFile(fileContent, saveLocation, fileName);
    }
}
