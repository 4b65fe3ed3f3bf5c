/*
 * Builds a loader for a request that reads the body as a character stream, parses it to JSON and
 * hands the parsed value on through x.
 */
package json;

import c1.f_2;
import c1.k_2;

import h1.j_2;
import h1.l_2;

import j1.d_2;
import j1.h_2;

import java.io.InputStreamReader;

import p1.b_2;

public class JsonLoader implements p1.a_2 {

    @Override
    public d_2 a(l_2 request) {
        return (d_2) new b_2()
                .a(request)
                .c(new h_2() {
                    @Override
                    protected void B(Object buffer) {
                        parse((j_2) buffer);
                    }

                    protected void parse(j_2 in)  {
                        k_2 parser = new k_2();
                        f_2 json = parser.a(new f1.a_2(new InputStreamReader(new q1.a_2(in))));
                        // If either check on the parsed value holds, parsing fails with an
                        // exception and x is never called.
                        if (json.g() || json.i()) {
                            throw new c1.j_2("unable to parse json");
                        }
                        x(null, json);
                    }
                }) ;
    }
}
