package draletra.editor.module.IAPUtil;

public class Purchase {
	public String getSku() { return null; }
	public String getDeveloperPayload() { return null; }
}
