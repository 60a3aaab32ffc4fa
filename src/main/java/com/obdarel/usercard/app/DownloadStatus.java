/*
 * Lists six download outcomes, separating resumed downloads from new downloads.
 */
package com.obdarel.usercard.app;

public enum DownloadStatus {
    Remote_File_Does_Not_Exist,
    Local_Bigger_Remote,
    Download_From_Break_Success,
    Download_From_Break_Failed,
    Download_New_Success,
    Download_New_Failed
}
