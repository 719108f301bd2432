package com.quavetia.stuckyi.presentation.editor;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for ffmpeg, which the stubs' FFmpegKit stand-in has not: a command with an
 * input (-i) writes its output file (the last argument) as a copy of the input, as ffmpeg writes
 * the audio it extracts; the session is then the stand-in's own. Needs
 * instrumentedPackages = "com.arthenica.ffmpegkit".
 */
@Implements(FFmpegKit.class)
public class ShadowAudioExtraction {

    @Implementation
    public static FFmpegSession execute(String command) throws IOException {
        String[] arguments = command.split(" ");
        List<String> list = Arrays.asList(arguments);
        int input = list.indexOf("-i");
        if (input >= 0) {
            File output = new File(arguments[arguments.length - 1]);
            output.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(new File(arguments[input + 1]).toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return FFmpegKit.executeWithArguments(arguments);
    }
}
