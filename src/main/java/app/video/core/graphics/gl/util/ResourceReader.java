/*
 * Loads a raw Android resource as text, line by line, and rethrows lookup and read failures as
 * RuntimeException.
 */
package app.video.core.graphics.gl.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {
    /**
     * Reads a raw file from resources and returns its contents as a String.
     */
    public static String readRawResource(final Context context, final int resourceId) {

        final StringBuilder textBuilder = new StringBuilder();

        // Try-with-resources closes the buffered reader, the stream reader and the resource
        // stream, even when reading fails; bytes are decoded with the platform default charset.
        try (final InputStream inputStream = context.getResources().openRawResource(resourceId);
             final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
             final BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String nextLine;

            while ((nextLine = bufferedReader.readLine()) != null) {
                textBuilder.append(nextLine);
                // readLine drops line terminators, so one newline is added back per line; the
                // result ends with a newline for non-empty input and is empty for an empty
                // resource.
                textBuilder.append("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resourceId);
        } catch (Resources.NotFoundException nfe) {
            throw new RuntimeException("Resource not found: " + resourceId, nfe);
        }

        return textBuilder.toString();
    }
}
