package com.company.makmak.module.bean

/**
 * 收货地址: the address form reads it under this name; it is the shop's Address.
 */
typealias AddressList = com.company.makmak.module.shopbean.Address
