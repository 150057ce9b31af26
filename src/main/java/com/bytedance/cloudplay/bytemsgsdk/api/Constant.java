package com.bytedance.cloudplay.bytemsgsdk.api;

public class Constant {

    /**
     * The parties a message goes between; desc is the name used on the wire.
     */
    public enum Role {
        CLIENT("client"),
        GAME("game"),
        SYSTEM("system");

        /**
         * who() compares it exactly, so case must match.
         */
        public final String desc;

        Role(String desc) {
            this.desc = desc;
        }

        /**
         * The role with that desc, or null when none matches.
         */
        public static Role who(String desc) {
            // A null or unknown desc returns null, since equals(null) is false.
            for (Role role : values()) {
                if (role.desc.equals(desc)) {
                    return role;
                }
            }
            return null;
        }
    }
}
