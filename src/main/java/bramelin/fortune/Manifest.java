package bramelin.fortune;

public final class Manifest {

    public static final class permission {
        /**
         * Full permission name, prefixed with the application package bramelin.fortune.
         */
        public static final String C2D_MESSAGE = "bramelin.fortune.permission.C2D_MESSAGE";
    }
}
