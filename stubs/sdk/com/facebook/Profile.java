// Stand-in for the Facebook SDK's Profile; only its type is used.
package com.facebook;

public class Profile {
}
