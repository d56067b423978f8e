package com.ixvobex.rtls;

class NetworkResponse2 {
}
