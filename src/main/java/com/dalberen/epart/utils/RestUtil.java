/*
 * Sorts Spring HttpStatus values by series, so callers can handle any client or server failure the
 * same way.
 */
package com.dalberen.epart.utils;

import org.springframework.http.HttpStatus;

public class RestUtil {

    /**
     * True for 4xx and 5xx statuses.
     */
    public static boolean isError(HttpStatus status) {
        HttpStatus.Series series = status.series();
        return HttpStatus.Series.CLIENT_ERROR.equals(series) || HttpStatus.Series.SERVER_ERROR.equals(series);
    }
}
