package sgcc.nds.util.net.security;

/**
 * Result of an SM2 signature (r||s as hex) or of its verification.
 */
public class SM2SignVO {
	private String sm2_signForSoft;
	private boolean verify;

	/**
	 * Only this package constructs it. Sign2SM2 always passes verify true, so verify means a check
	 * result only after VerifySignSM2.
	 */
	SM2SignVO(String sm2_signForSoft, boolean verify) {
		this.sm2_signForSoft = sm2_signForSoft;
		this.verify = verify;
	}

	public String getSm2_signForSoft() {
		return sm2_signForSoft;
	}

	public boolean isVerify() {
		return verify;
	}
}
