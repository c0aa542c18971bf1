// Stand-in for the payment library's (paylib) payment context; not served by any registry. Type only.
package com.sdkit.paylib.paylibpayment.api.domain.entity

class PaylibContext
