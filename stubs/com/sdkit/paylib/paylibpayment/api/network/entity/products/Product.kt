// Stand-in for the payment library's (paylib) product entity; not served by any registry. Only the type is read.
package com.sdkit.paylib.paylibpayment.api.network.entity.products

class Product(val productType: ProductType?)
