package com.elrorio.inet.mft.transport.web.filter;

/*synthetic*/ class SecurityFilter$1 {
}
