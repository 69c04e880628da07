package cn.peldevo.tools.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The host's policy on service and sensor names: every name is allowed unless refused. */
public class PolicyChecker {
	private static final PolicyChecker instance = new PolicyChecker();
	private volatile Set<String> refused = Collections.emptySet();

	public static PolicyChecker getInstance() {
		return instance;
	}

	public boolean isAllowed(String name) {
		return !refused.contains(name);
	}

	public void setRefused(Collection<String> names) {
		refused = new HashSet<String>(names);
	}
}
