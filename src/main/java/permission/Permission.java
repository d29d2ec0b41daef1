/*
 * Holds one permission result as an immutable value: its name, whether it was granted, and whether
 * a rationale should be shown. equals and hashCode both cover all three fields, so two results
 * match only when every field matches.
 */
package permission;

/**
 * The Rx type to hold permission info
 */
public class Permission {
    /**
     * Name of the permission.
     */
    public final String name;
    /**
     * State of the permission ({@code true} = granted, {@code false} = denied).
     */
    public final boolean granted;
    /**
     * Result of shouldShowRequestPermissionRationale for the permission.
     */
    public final boolean shouldShowRationale;

    public Permission(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class is compared, so an instance of a subclass never equals a plain
        // Permission.
        if (o == null || Permission.class != o.getClass()) {
            return false;
        }

        Permission that = (Permission) o;

        if (granted != that.granted) {
            return false;
        }
        if (shouldShowRationale != that.shouldShowRationale) {
            return false;
        }
        // name is dereferenced here and in hashCode, so a null name throws NullPointerException.
        return name.equals(that.name);
    }

    @Override public int hashCode() {
        int result = name.hashCode();
        // Each boolean adds 1 or 0 after multiplying by 31; for example granted true and rationale
        // false gives (name hash * 31 + 1) * 31.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRationale ? 1 : 0);
        return result;
    }

    @Override public String toString() {
        // The output labels the rationale flag with the full method name, not the field name.
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRationale +
                '}';
    }
}
