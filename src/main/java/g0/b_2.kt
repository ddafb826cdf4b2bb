package g0

fun b_2(a: n3.b_2, c: Int, b: (Any?) -> Unit): () -> Unit = { (a.o as o3.a_2).c(b) }
