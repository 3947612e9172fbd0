/*
 * Callback through which the service tasks return a result to their activity, tagged with the call
 * it answers or with errorResponse.
 */
package jalriren.jetoon.Services;

public interface IAsyncResponseService {
    void doAfterCommitService(ResponseMethod responseMethod, Object response);

    enum ResponseMethod {
        none,registerFund, sendMessage, inqueryBackup, errorService,  uploadBackup, downloadFile, failedDownload
        ,addMember,getLastJetoonVersion,getTrans,errorResponse
    }
}
