package app.common;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.SignInOptions;

import java.util.Set;

/**
 * What a client is built with: the scopes it asks for, its sign-in settings and the id of the
 * session that builds it.
 */
public class ClientConfig {
	private final Set<Scope> scopes;
	private final SignInOptions signInSettings;
	private Integer clientSessionId;

	public ClientConfig(Set<Scope> scopes, SignInOptions signInSettings) {
		this.scopes = scopes;
		this.signInSettings = signInSettings;
	}

	public Set<Scope> getScopes() {
		return scopes;
	}

	public SignInOptions getSignInSettings() {
		return signInSettings;
	}

	public void setClientSessionId(int clientSessionId) {
		this.clientSessionId = clientSessionId;
	}
}
