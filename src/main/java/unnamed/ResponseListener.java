package unnamed;

public interface ResponseListener {

	// data is null when the request or the connection failed.
	void onResponse(byte[] data);
}
