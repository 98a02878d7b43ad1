/*
 * Maps a MIME type string to a drawable resource id for a file icon. The type is trimmed,
 * lowercased and split at slashes. The first part selects a media class; for text and application,
 * the second part picks a spreadsheet, presentation, document, archive or code icon. Anything
 * unmatched, including null input, lands on the generic file icon at the end.
 */
package com.zalvidor.psx.capture.util;

import com.zalvidor.psx.capture.R;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultIconFinder {
    private static Logger LOGGER = LoggerFactory.getLogger(DefaultIconFinder.class);


    /**
     * Fetch a default file icon graphic based on a MIME type.
     * Return value is a resource ID that can be passed to getDrawable().
     *
     */
    public static int getMediaIconDrawableResId(String type) {

        if (type != null)
        {
            // Normalising first makes matching insensitive to case and surrounding spaces, e.g. "
            // Image/PNG" becomes "image/png" and gets the image icon.
            String normType = type.trim().toLowerCase(Locale.ENGLISH); //normalized type (for switch)
            String[] typeParts = normType.split("/");
            // Input with no slash, such as "audio", is logged and gets the default icon; extra
            // slashes are allowed, and only the first two parts are read.
            if (typeParts.length >= 2)
            {
                String classType = typeParts[0];
                String subType = typeParts[1];

                // audio, image and video return by class alone, without looking at the subtype.
                switch (classType)
                {
                    case "audio":
                        return R.drawable.ic_file_audio;

                    case "image":
                        return R.drawable.ic_file_image;

                    case "video":
                        return R.drawable.ic_file_movie;

                    case "text":

                        // Comma-separated text uses the spreadsheet icon, e.g. "text/csv".
                        if (   subType.equals("csv")
                                || subType.equals("comma-separated-values") ) {
                            return R.drawable.ic_file_excel;
                        }
                        else if (   subType.equals("css")
                                || subType.equals("html")
                                || subType.equals("javascript") )
                        {
                            // Subtypes here are compared exactly, so "text/html; charset=utf-8"
                            // matches none of them and gets the plain text icon.
                            return R.drawable.ic_file_code;
                        }
                        else if (   subType.equals("php") )
                        {
                            return R.drawable.ic_file_code;
                        }
                        else
                        {
                            // Default for all other text is: text
                            return R.drawable.ic_file_text;
                        }

                    case "application":
                    {

                        // Office formats are matched by prefix, so longer subtypes still match:
                        // "vnd.ms-excel.sheet.macroenabled.12" starts with "vnd.ms-excel" and gets
                        // the spreadsheet icon.
                        if (subType.equals("pdf")) {
                            return R.drawable.ic_file_pdf;
                        }
                        else if (   subType.startsWith("vnd.ms-powerpoint")
                                || subType.startsWith("vnd.openxmlformats-officedocument.presentationml")
                                || subType.equals("vnd.oasis.opendocument.presentation") ){
                            return R.drawable.ic_file_powerpoint;
                        }
                        else if (   subType.startsWith("vnd.ms-excel")
                                || subType.startsWith("vnd.openxmlformats-officedocument.spreadsheetml")
                                || subType.equals("vnd.oasis.opendocument.spreadsheet") ){
                            return R.drawable.ic_file_excel;
                        }
                        else if (   subType.startsWith("msword")
                                || subType.startsWith("vnd.ms-word")
                                || subType.startsWith("vnd.openxmlformats-officedocument.wordprocessingml")
                                || subType.equals("vnd.oasis.opendocument.text")
                                || subType.equals("rtf") ){
                            return R.drawable.ic_file_word;
                        }
                        else if (   subType.equals("zip")
                                || subType.equals("x-7z-compressed")
                                || subType.equals("gzip")
                                || subType.startsWith("x-bzip")
                                || subType.equals("vnd.rar")
                                || subType.equals("x-rar-compressed")
                                || subType.equals("x-zip-compressed")
                                || subType.equals("x-tar")
                                || subType.equals("x-gzip")
                                || subType.equals("x-tgz")
                                ) {
                            return R.drawable.ic_file_zip;
                        }
                        else if (   subType.equals("xml")
                                || subType.equals("json")
                                || subType.equals("java-archive")
                                || subType.equals("x-sh")
                                || subType.equals("xhtml+xml") )
                        {
                            return R.drawable.ic_file_code;
                        }
                        // Other application MIME types fall through to the default icon.
                    }

                    // Reached by unmatched application subtypes; unknown classes such as "font"
                    // match no case and also end at the default return.
                    break; // switch (classType)
                }

            }
            else
            {
                LOGGER.warn("Got an invalid mime type: {}", normType);
            }



        }

        // DEFAULT RETURN if not explicitly handled via above classType & subType switch statement:
        return R.drawable.ic_file;
    }
}
