// Stand-in for the Facebook SDK's GraphResponse; only its type is used.
package com.facebook;

public class GraphResponse {
}
