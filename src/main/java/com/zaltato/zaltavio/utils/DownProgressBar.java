/*
 * Process-wide singleton that relays download events to whichever components have registered as
 * listeners, each through its own single-slot interface. Producers call setBookModels,
 * setPreviousDownloaded or reportNetworkDown; each forwards the event only when the matching
 * listener is set and otherwise drops it. setBookModels and the two-argument setPreviousDownloaded
 * also keep the models they relay, but only when delivered, so getState and getDownloadedModel
 * show the last delivered pair. A listener must be registered before events are posted, since
 * nothing is queued for later.
 */
package com.zaltato.zaltavio.utils;

import com.zaltato.zaltavio.models.BookMylibraryModel;

public class DownProgressBar {
    private static DownProgressBar dPBInstance = null;
    private DownProgressBarInterface listener;
    private BookMylibraryModel bookModel;
    private BookMylibraryModel previousBookModel;
    private BookMylibraryModel DownloadedModel;

    private updateDownModelAdaptorInterface listenerUpdateModel;
    private int positionNetworkDown;

    updateDownModeldetailsInterface listenerupdateDownModeldetails;

    /**
     * Created lazily on the first call and then shared; listeners stored on it stay referenced
     * until replaced, so every caller sees the same registrations.
     */
    public static DownProgressBar getInstance() {

        if (dPBInstance == null) {
            dPBInstance = new DownProgressBar();
        }
        return dPBInstance;
    }


    public void setListener(DownProgressBarInterface listener) {
        // Each slot holds one listener; setting a new one replaces the old, and null turns
        // delivery off.
        this.listener = listener;
    }

    public void setBookModels(BookMylibraryModel DownloadedModel, BookMylibraryModel bookModel) {

        if (listener != null) {
            this.bookModel = bookModel;
            this.DownloadedModel = DownloadedModel;
            notifyStateChange();
        }

    }

    private void notifyStateChange() {
        // No null check here, because the only caller, setBookModels, has already tested listener.
        listener.stateChanged();

    }

    public BookMylibraryModel getState() {

        return bookModel;
    }

    /**
     * This returns DownloadedModel, the first argument of setBookModels.
     */
    public BookMylibraryModel getDownloadedModel() {

        return DownloadedModel;
    }


    public BookMylibraryModel getPreviousModel() {

        return previousBookModel;
    }

    public void setListenerUpdateModel(updateDownModelAdaptorInterface listener) {

        listenerUpdateModel = listener;
    }

    private void notifyUpdatedModel(BookMylibraryModel bookModel) {

        listenerUpdateModel.stateChanged(bookModel);

    }

    public void setPreviousDownloaded(BookMylibraryModel previousBookModel) {


        // This overload only forwards the model; unlike the two-argument one it stores nothing.
        if (listenerUpdateModel != null) {
            notifyUpdatedModel(previousBookModel);

        }


    }

    BookMylibraryModel previousBookModelDetails;
    BookMylibraryModel currentDownloadedDetails;


    public void setListenerUpdateModelgetail(updateDownModeldetailsInterface listener) {

        listenerupdateDownModeldetails = listener;
    }

    private void notifyUpdatedModeldetail(BookMylibraryModel previousBookModel, BookMylibraryModel currentBookModel) {

        // Reached only from the two-argument setPreviousDownloaded after its null check.
        listenerupdateDownModeldetails.stateChanged(previousBookModel, currentBookModel);

    }

    /**
     * Both models are stored only while a listener is set, matching setBookModels.
     */
    public void setPreviousDownloaded(BookMylibraryModel previousBookModelDetails, BookMylibraryModel currentDownloadedDetails) {


        if (listenerupdateDownModeldetails != null) {
            this.previousBookModelDetails = previousBookModelDetails;
            this.currentDownloadedDetails = currentDownloadedDetails;
            notifyUpdatedModeldetail(previousBookModelDetails, currentDownloadedDetails);

        }


    }

    NetworkDownInterface listenerNetworkDown;

    public void setListenerNetworkDownInterface(NetworkDownInterface listener) {

        listenerNetworkDown = listener;
    }

    private void notifyNetworkDown() {

        listenerNetworkDown.networkDownDownload();

    }

    public void reportNetworkDown() {


        // DownloadQueue.ConnectionDownStopDownload calls this after cancelling and pruning; with
        // no listener the report is lost.
        if (listenerNetworkDown != null) {
            notifyNetworkDown();

        }


    }

    public int getPositionNetworkDown() {

        return positionNetworkDown;
    }

    public interface updateDownModeldetailsInterface {
        void stateChanged(BookMylibraryModel previousBookModel, BookMylibraryModel currentBookModel);
    }

    public interface updateDownModelAdaptorInterface {
        void stateChanged(BookMylibraryModel previousBookModel);
    }

    public interface DownProgressBarInterface {

        void stateChanged();
    }

    public interface NetworkDownInterface {


        void networkDownDownload();
    }
}
