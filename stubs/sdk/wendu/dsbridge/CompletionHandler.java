// Stand-in for DSBridge (wendu.dsbridge, not served): the result callback of an asynchronous JS API.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
