/*
 * Joins several MP4 files end to end with mp4parser, and reads one file's duration. mergeVideos
 * asks buildMovies to parse each path, sorts every track into audio or video by its handler type,
 * and appends each group in input order. It then builds one container and writes it to the target
 * path. Missing or unparsable inputs are skipped without notice. A null or empty list writes
 * nothing.
 */
package com.velbedex.jinri.module.pubarticle.videocompress;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Mp4Utils {
    public static void mergeVideos(List<String> videoList, String fMergedFile)  throws IOException {
        // This is null only for a null or empty input list. Otherwise it is a list that may be
        // empty if every file was skipped.
        List<Movie> videos = buildMovies(videoList);
        if (videos != null) {
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (Movie m : videos) {
                for (Track t : m.getTracks()) {
                    // "soun" and "vide" are the ISO media handler types for audio and video, so
                    // tracks of any other type are dropped from the merge.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }

                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            // AppendTrack plays the tracks one after another in list order, so clip one's audio
            // comes before clip two's.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            FileOutputStream fos = new FileOutputStream(new File(fMergedFile));
            // The stream is closed even when writing fails. The IOException still reaches the
            // caller.
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        }
    }

    private static List<Movie> buildMovies(List<String> videoLists) throws IOException {
        List<Movie> videos = null;
        if (videoLists != null && !videoLists.isEmpty()) {
            videos = new ArrayList<Movie>(videoLists.size());
            for (String f : videoLists) {
                // Paths that do not exist are skipped before any parse is tried.
                if (new File(f).exists()) {
                    Movie m = null;
                    try {
                        // A parse failure leaves m null, so that file is left out instead of
                        // aborting the merge.
                        m = MovieCreator.build(f);
                    } catch (Exception e) {
                        // ignore!
                    }

                    if (m != null) {
                        videos.add(m);
                    }
                }
            }
        }
        return videos;
    }

    /**
     * Returns the length in seconds as the header duration divided by the timescale. For example,
     * a duration of 90000 with a timescale of 1000 gives 90.0. Any failure returns 0.
     */
    public static float getDuration2(String filePath) {
        float duration = 0f;
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(filePath);
            float d1 = (float) isoFile.getMovieBox().getMovieHeaderBox().getDuration();
            long d2 = isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
            float seconds = d1 / d2;
            duration = seconds;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The file is closed in finally so that it is released on both the success and the
            // error path.
            if (isoFile != null) {
                try {
                    isoFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return duration;
    }
}
