package com.beldelia.common.utils;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SRFileLogger {

    /**
     * Appends the time-stamped line to logs/NAME_yyyy.MM.dd.txt, one file per name and day.
     */
    public static synchronized void logDaily(String name, String line) {
        String day = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        try (FileWriter writer = new FileWriter("logs/" + name + "_" + day + ".txt", true)) {
            writer.write(Utils.timeStamp() + " " + line + "\n");
        } catch (Exception e) {
            Debugger.debug(e);
        }
    }
}
